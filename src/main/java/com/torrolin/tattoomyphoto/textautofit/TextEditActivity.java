/*
 * Runs a full-screen text label editor. The user types text and styles it with a font, a text
 * color and alpha, a shadow color and radius, a background (a solid color or a tiled drawable)
 * with its alpha, and a text size, all previewed live in an EditText over an ImageView. Intent
 * extras restore earlier settings once the views are attached. OK snapshots the capture layout
 * into the static TattooActivity.sharedBitmap and returns the attributes as extras with RESULT_OK.
 * A global layout listener swaps the bottom panels with the soft keyboard: panels hide while it is
 * up, and currentTab is reopened when it closes.
 */
package com.torrolin.tattoomyphoto.textautofit;

import adapter.BackgroundAdapter;
import adapter.ColorAdapter;
import adapter.FontAdapter;
import app.font.FontLoader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.tattoomyphoto.R;
import com.torrolin.tattoomyphoto.main.TattooActivity;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Serves as the single click listener for the tabs and buttons and the single change listener for
 * all four seekbars, dispatching on view id.
 */
public class TextEditActivity extends AppCompatActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Minimum gap between accepted clicks in isClickAllowed, which guards only the three
     * color-picker buttons.
     */
    private static final long CLICK_DELAY_MS = 1500;
    private long lastClickTime = 0;

    private InputMethodManager imm;
    /**
     * Set false by the layout listener when the keyboard is seen open, and true by a keyboard tab
     * click; while false and the keyboard is hidden, the listener reopens currentTab.
     */
    boolean keyboardClosed = true;

    /**
     * Asset path handed to Typeface.createFromAsset; it stays empty until a font is picked in the
     * grid or restored from extras.
     */
    private String fontName = "";

    private String text = "";
    /**
     * Read from the extras and written back to the result unchanged; no view in this class uses
     * it.
     */
    private String gravity = "C";

    private int textColor = Color.parseColor("#4149b6");
    /**
     * Progress of alphaSeekBar; the EditText alpha is derived from it as progress / max.
     */
    private int textAlpha = 100;
    /**
     * Shadow radius passed to setShadowLayer, taken from shadowSeekBar.
     */
    private int shadowProgress = 5;
    private int shadowColor = Color.parseColor("#7641b6");
    /**
     * A bgColor of 0 means no solid-color background was chosen; bgAlpha is the bgAlphaSeekBar
     * progress, shown as progress / 255.
     */
    private int bgColor = 0, bgAlpha = 255;
    /**
     * "0" means no tiled background; any other value is a drawable resource name such as "btxt0",
     * looked up with getIdentifier.
     */
    private String bgDrawable = "0";

    /**
     * Copied from the "X" and "Y" extras and written back as they were, so the caller's placement
     * of the label survives editing.
     */
    private float posX, posY;

    private GridView fontGrid;
    private EditText editText;
    private ImageView backgroundPreview;
    private ImageView keyboardIcon;
    private TextView hintText;

    private RelativeLayout parentLayout, bottomLayout,
            keyboardLayout, fontLayout, colorLayout, shadowLayout, bgLayout;

    /**
     * Sized to a square in bindViews and rendered to a bitmap in captureTextImage.
     */
    private RelativeLayout captureLayout;
    private RelativeLayout fontPanel, colorPanel, shadowPanel, bgPanel;
    private ImageButton btnBack, btnOk;


    private SeekBar bgAlphaSeekBar, textSizeSeekBar;

    /**
     * Holds the incoming extras and is reused as the result bundle, so any keys the caller added
     * beyond those written in buildResultBundle go back to it as well.
     */
    private Bundle fileTxt;

    ColorAdapter bgColorAdapter, textColorAdapter, shadowColorAdapter;
    /**
     * Hex color strings parsed with Color.parseColor; the text, shadow and background palettes all
     * index into this one array.
     */
    String[] colorList;
    /**
     * Passed to BackgroundAdapter for display; a tapped position is turned into the drawable name
     * "btxt" + position, not looked up in this array.
     */
    int[] backgroundIds = {R.drawable.overlay};

    FontAdapter fontAdapter;

    /**
     * Used once in bindViews to start alphaSeekBar at 100; after that onProgressChanged overwrites
     * it, along with lastProgress, with whichever seekbar moved last.
     */
    int initialProgress = 100;
    int lastProgress = 0;
    private boolean keyboardRequested = true;

    ImageButton decButton, incButton;

    /**
     * The last panel tab opened; it starts as the font tab and is clicked again by the layout
     * listener when the keyboard goes away.
     */
    View currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fullscreen flags are set before setContentView, so the first layout already fills
        // the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_text);
        getSupportActionBar().hide();

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        colorList = FontLoader.PaletteColors;


        // restoreState needs the three color adapters made here and the fontAdapter made in
        // setupFontGrid; it is posted below, so it runs after both.
        bindViews();
        setupFontGrid();

        // Restore previous state and ensure view rendering completion
        backgroundPreview.post(new Runnable() {
            @Override
            public void run() {
                restoreState();
                // Clicking the keyboard tab highlights it and asks for the soft keyboard, so the
                // editor always opens in typing mode.
                keyboardLayout.performClick();
            }
        });

        // Setup keyboard visibility detection
        editText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // While the keyboard is up, the bottom panels are hidden and the keyboard tab is
                // drawn as selected.
                if (isKeyboardVisible(editText.getRootView())) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                    highlightTab(R.id.laykeyboard);
                    keyboardClosed = false;
                } else {
                    // A panel is reopened only after the keyboard has been seen open since the
                    // last keyboard tab click.
                    if (!keyboardClosed) {
                        highlightTab(currentTab.getId());
                        currentTab.performClick();
                    }
                }
            }
        });
    }

    /**
     * Bind views from layout to corresponding fields
     */
    private void bindViews() {
        fontGrid = findViewById(R.id.font_gridview);
        editText = findViewById(R.id.auto_fit_edit_text);
        backgroundPreview = findViewById(R.id.lay_back_txt);
        btnBack = findViewById(R.id.btn_back);
        btnOk = findViewById(R.id.btn_ok);
        hintText = findViewById(R.id.hint_txt);
        bottomLayout = findViewById(R.id.lay_below);

        keyboardLayout = findViewById(R.id.laykeyboard);
        fontLayout = findViewById(R.id.lay_txtfont);
        colorLayout = findViewById(R.id.lay_txtcolor);
        shadowLayout = findViewById(R.id.lay_txtshadow);
        bgLayout = findViewById(R.id.lay_txtbg);

        fontPanel = findViewById(R.id.font_grid_rel);
        colorPanel = findViewById(R.id.color_rel);
        shadowPanel = findViewById(R.id.shadow_rel);
        bgPanel = findViewById(R.id.bg_rel);

        keyboardIcon = findViewById(R.id.ic_kb);
        // Default tab reopened when the keyboard closes if no panel tab has been clicked yet.
        currentTab = fontLayout;

        keyboardIcon.setOnClickListener(this);

        // Seekbars for text alpha, shadow, background alpha and text size
        alphaSeekBar = findViewById(R.id.seekBar1);
        shadowSeekBar = findViewById(R.id.seekBar2);
        bgAlphaSeekBar = findViewById(R.id.seekBar3);
        textSizeSeekBar = findViewById(R.id.seekBar1_Size);
        // Set before the listener is attached at the end of this method, so onProgressChanged is
        // not called for it.
        alphaSeekBar.setProgress(initialProgress);

        parentLayout = findViewById(R.id.lay_parent);
        captureLayout = findViewById(R.id.lay_imageCapture);

        // Adjust layout height and width dynamically after parent layout is ready
        parentLayout.post(new Runnable() {
            @Override
            public void run() {
                int height, width;
                // The capture area becomes a square whose side is the parent's shorter side minus
                // margin3dp; for example, a 1080 x 1700 parent gives a side of 1080 minus that
                // margin.
                if (parentLayout.getHeight() > parentLayout.getWidth()) {
                    height = parentLayout.getWidth() - (int) getResources().getDimension(R.dimen.margin3dp);
                    width = parentLayout.getWidth() - (int) getResources().getDimension(R.dimen.margin3dp);
                } else {
                    height = parentLayout.getHeight() - (int) getResources().getDimension(R.dimen.margin3dp);
                    width = parentLayout.getHeight() - (int) getResources().getDimension(R.dimen.margin3dp);
                }
                captureLayout.getLayoutParams().height = height;
                captureLayout.getLayoutParams().width = width;
                captureLayout.postInvalidate();
            }
        });

        // Makes the text wrap onto new lines instead of scrolling sideways.
        editText.setHorizontallyScrolling(false);

        // TextWatcher to toggle hint visibility based on text input
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The hint shows only while the text is empty.
                if (s.length() == 0)
                    hintText.setVisibility(View.VISIBLE);
                else
                    hintText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        findViewById(R.id.txt_bg_none).setOnClickListener(this);

        // Setup background listview
        BackgroundAdapter bgAdapter = new BackgroundAdapter(this, backgroundIds);
        RecyclerView bgListView = findViewById(R.id.bg_listview);
        bgListView.setLayoutManager(new LinearLayoutManager(TextEditActivity.this, LinearLayout.HORIZONTAL, false));
        bgListView.setHasFixedSize(true);
        bgListView.setAdapter(bgAdapter);
        bgListView.addOnItemTouchListener(new GestureListener(this, new GestureListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int pos) {
                // After "none" the background alpha is 0, so it is raised to 100; setProgress then
                // runs onProgressChanged, which sets bgAlpha to 100 and the preview alpha to about
                // 0.39 (100 / 255).
                if (bgAlphaSeekBar.getProgress() == 0)
                    bgAlphaSeekBar.setProgress(100);
                backgroundPreview.setVisibility(View.VISIBLE);
                // Position 0 maps to the drawable "btxt0", position 1 to "btxt1", and so on;
                // getIdentifier returns 0 when no drawable has that name.
                String bgString = "btxt" + String.valueOf(pos);
                int resId = getResources().getIdentifier(bgString, "drawable", getPackageName());

                bgDrawable = bgString;
                // Clearing bgColor makes buildResultBundle report the drawable rather than a solid
                // color.
                bgColor = 0;
                // The tile fill is sized to the EditText's current width and height.
                backgroundPreview.setImageBitmap(createTiledBackground(TextEditActivity.this, resId, editText.getWidth(), editText.getHeight()));
            }
        }));

        // Background color picker
        findViewById(R.id.color_picker3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    // The picker opens on the current background color.
                    new AmbilWarnaDialog(TextEditActivity.this, bgColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            if (bgAlphaSeekBar.getProgress() == 0)
                                bgAlphaSeekBar.setProgress(100);
                            // A solid color replaces any tiled drawable: bgDrawable is reset to
                            // "0" and the preview bitmap is removed, so only the color shows.
                            bgDrawable = "0";
                            bgColor = color;
                            backgroundPreview.setImageBitmap(null);
                            backgroundPreview.setBackgroundColor(bgColor);
                            backgroundPreview.setVisibility(View.VISIBLE);
                            // "-1" is passed as the palette selection for a color that came from
                            // the picker rather than the list.
                            bgColorAdapter.setSelectedColor("-1");
                        }

                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    }).show();
                }
            }
        });

        findViewById(R.id.color_picker2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    new AmbilWarnaDialog(TextEditActivity.this, shadowColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            shadowColorAdapter.setSelectedColor("-1");
                            // Type 2 is the shadow; applyColor uses the current shadowSeekBar
                            // progress as the radius.
                            applyColor(color, 2);
                        }

                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    }).show();
                }
            }
        });

        findViewById(R.id.color_picker1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    new AmbilWarnaDialog(TextEditActivity.this, textColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            textColorAdapter.setSelectedColor("-1");
                            // Type 1 is the text color.
                            applyColor(color, 1);
                        }

                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    }).show();
                }
            }
        });

        // Background color list view
        bgColorAdapter = new ColorAdapter(this, colorList);
        RecyclerView bgColorListView = findViewById(R.id.bg_color_listview);
        bgColorListView.setLayoutManager(new LinearLayoutManager(TextEditActivity.this, LinearLayout.HORIZONTAL, false));
        bgColorListView.setHasFixedSize(true);
        bgColorListView.setAdapter(bgColorAdapter);
        bgColorListView.addOnItemTouchListener(new GestureListener(this, new GestureListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int pos) {
                if (bgAlphaSeekBar.getProgress() == 0)
                    bgAlphaSeekBar.setProgress(100);
                bgDrawable = "0";
                // The tapped position indexes colorList directly.
                bgColor = Color.parseColor(colorList[pos]);
                backgroundPreview.setImageBitmap(null);
                backgroundPreview.setBackgroundColor(bgColor);
                backgroundPreview.setVisibility(View.VISIBLE);
            }
        }));

        // Shadow color list view
        shadowColorAdapter = new ColorAdapter(this, colorList);
        RecyclerView shadowColorListView = findViewById(R.id.shadow_color_listview);
        shadowColorListView.setLayoutManager(new LinearLayoutManager(TextEditActivity.this, LinearLayout.HORIZONTAL, false));
        shadowColorListView.setHasFixedSize(true);
        shadowColorListView.setAdapter(shadowColorAdapter);
        shadowColorListView.addOnItemTouchListener(new GestureListener(this, new GestureListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int pos) {
                // A radius of 0 draws no shadow, so picking a shadow color first raises the radius
                // to the default of 5.
                if (shadowSeekBar.getProgress() == 0)
                    shadowSeekBar.setProgress(5);
                applyColor(Color.parseColor(colorList[pos]), 2);
            }
        }));

        // Text color list view
        textColorAdapter = new ColorAdapter(this, colorList);
        RecyclerView textColorListView = findViewById(R.id.text_color_listview);
        textColorListView.setLayoutManager(new LinearLayoutManager(TextEditActivity.this, LinearLayout.HORIZONTAL, false));
        textColorListView.setHasFixedSize(true);
        textColorListView.setAdapter(textColorAdapter);
        textColorListView.addOnItemTouchListener(new GestureListener(this, new GestureListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int pos) {
                applyColor(Color.parseColor(colorList[pos]), 1);
            }
        }));


        decButton = findViewById(R.id.btn_dec);
        incButton = findViewById(R.id.btn_inc);

        decButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the shadow radius by 2; SeekBar clamps the value to its range, and
                // setProgress runs onProgressChanged, which reapplies the shadow.
                shadowSeekBar.setProgress(shadowSeekBar.getProgress()-2);
            }
        });

        incButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shadowSeekBar.setProgress(shadowSeekBar.getProgress()+2);
            }
        });

        btnBack.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        keyboardLayout.setOnClickListener(this);
        fontLayout.setOnClickListener(this);
        colorLayout.setOnClickListener(this);
        shadowLayout.setOnClickListener(this);
        bgLayout.setOnClickListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        shadowSeekBar.setOnSeekBarChangeListener(this);
        bgAlphaSeekBar.setOnSeekBarChangeListener(this);
        textSizeSeekBar.setOnSeekBarChangeListener(this);
        // These are set after the listeners are attached so that, when the values change,
        // onProgressChanged applies a radius 5 shadow and a text size of 120 sp.
        shadowSeekBar.setProgress(5);
        textSizeSeekBar.setProgress(120);
        editText.requestFocus();
        editText.setFocusableInTouchMode(true);
        // Focus is requested first because showSoftInput acts on the focused view.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }


    private void restoreState() {
        // Without extras the editor starts from the field defaults and nothing below runs.
        fileTxt = getIntent().getExtras();
        if (fileTxt != null) {
            posX = fileTxt.getFloat("X", 0);
            posY = fileTxt.getFloat("Y", 0);
            text = fileTxt.getString("text", "");
            fontName = fileTxt.getString("fontName", "");
            textColor = fileTxt.getInt("tColor", Color.parseColor("#4149b6"));
            textAlpha = fileTxt.getInt("tAlpha", 100);
            shadowColor = fileTxt.getInt("shadowColor", Color.parseColor("#7641b6"));
            shadowProgress = fileTxt.getInt("shadowProg", 5);
            bgDrawable = fileTxt.getString("bgDrawable", "0");
            bgColor = fileTxt.getInt("bgColor", 0);
            bgAlpha = fileTxt.getInt("bgAlpha", 255);
            gravity = fileTxt.getString("gravity", "C");

            editText.setText(text);
            // setProgress runs onProgressChanged, which sets textAlpha and the EditText alpha.
            alphaSeekBar.setProgress(textAlpha);
            // The shadow radius must be set before applyColor(shadowColor, 2), which reads
            // shadowSeekBar's progress as the radius.
            shadowSeekBar.setProgress(shadowProgress);
            applyColor(textColor, 1);
            applyColor(shadowColor, 2);

            // A tiled drawable is rebuilt from its stored resource name at the EditText's current
            // size.
            if (!bgDrawable.equals("0")) {
                int resId = getResources().getIdentifier(bgDrawable, "drawable", getPackageName());
                backgroundPreview.setImageBitmap(createTiledBackground(this, resId, editText.getWidth(), editText.getHeight()));
                backgroundPreview.setVisibility(View.VISIBLE);
                backgroundPreview.postInvalidate();
                backgroundPreview.requestLayout();
            }
            if (bgColor != 0) {
                backgroundPreview.setBackgroundColor(bgColor);
                backgroundPreview.setVisibility(View.VISIBLE);
            }
            // This goes through onProgressChanged, which sets the preview alpha; for example 255
            // gives 1.0, and values above the seekbar's max are clamped.
            bgAlphaSeekBar.setProgress(bgAlpha);
            // An empty or unknown fontName makes createFromAsset fail; the exception is dropped
            // and the current typeface stays.
            try {
                editText.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
            } catch (Exception e) {
            }

            String[] fontList = getResources().getStringArray(R.array.fonts_array);
            // Starts from position 0, then the loop moves the highlight to the last entry whose
            // name equals fontName.
            fontAdapter.setSelectedPosition(0);
            for (int i = 0; i < fontList.length; i++) {
                if (fontList[i].equals(fontName))
                    fontAdapter.setSelectedPosition(i);
            }

            // Each palette highlights the entry whose parsed color equals the restored color; with
            // no match, that adapter's selection is left as it was.
            for (int i = 0; i < colorList.length; i++) {
                if (Color.parseColor(colorList[i]) == shadowColor)
                    shadowColorAdapter.setSelectedColor(colorList[i]);
                if (Color.parseColor(colorList[i]) == textColor)
                    textColorAdapter.setSelectedColor(colorList[i]);
                if (Color.parseColor(colorList[i]) == bgColor)
                    bgColorAdapter.setSelectedColor(colorList[i]);
            }
        }
    }

    // Check if the click happened within an allowed time frame
    private boolean isClickAllowed() {
        // Example: a click accepted at 10,000 ms sets lastClickTime; a click at 11,200 ms (gap
        // 1,200) is rejected without touching it, so a click at 11,600 ms (gap 1,600) is accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime < CLICK_DELAY_MS) {
            // Too soon, reject the click
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    // Apply selected color to either text or shadow
    private void applyColor(int color, int type) {
        // Type 1 sets the text color and type 2 the shadow color; any other value does nothing.
        if (type == 1) {
            textColor = color;
            // The color goes through a hex string and back: 0xFF4149B6 becomes "ff4149b6", and
            // "#ff4149b6" parses back to the same ARGB value.
            textColorHex = Integer.toHexString(color);
            editText.setTextColor(Color.parseColor("#" + textColorHex));
        } else if (type == 2) {
            shadowColor = color;
            int shadowLevel = shadowSeekBar.getProgress();
            // Stored so onProgressChanged can redraw the shadow in this color when only the radius
            // changes.
            shadowColorHex = Integer.toHexString(color);
            editText.setShadowLayer(shadowLevel, 0, 0, Color.parseColor("#" + shadowColorHex));
        }
    }


    // Creates a tiled background bitmap from a resource
    private Bitmap createTiledBackground(Context context, int backgroundResId, int width, int height) {
        // Width and height must both be positive, since Bitmap.createBitmap throws
        // IllegalArgumentException for a zero size.
        Rect tileRect = new Rect(0, 0, width, height);
        Paint paint = new Paint();

        // Decode bitmap resource
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), backgroundResId, options);

        // Create a shader to tile the bitmap horizontally and vertically
        BitmapShader shader = new BitmapShader(backgroundBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(shader);

        // Draw the tiled bitmap
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawRect(tileRect, paint);

        return resultBitmap;
    }

    // Check if soft keyboard is visible based on view dimensions
    private boolean isKeyboardVisible(View rootView) {
        Rect visibleBounds = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleBounds);
        DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - visibleBounds.bottom;
        return heightDiff > metrics.density * 128;
    }

    // Generate a bundle with all text attributes for result
    private Bundle buildResultBundle() {
        // fileTxt is null when the activity was started without extras.
        if (fileTxt == null) {
            fileTxt = new Bundle();
        }
        // Trimming happens before newline replacement, so "  Hi\nthere  " becomes "Hi there".
        text = editText.getText().toString().trim();
        text = text.replace("\n", " ");

        // The keys match those read in restoreState, so passing this result back in as extras
        // restores the same editor state.
        fileTxt.putFloat("X", posX);
        fileTxt.putFloat("Y", posY);
        fileTxt.putString("text", text);
        fileTxt.putString("fontName", fontName);
        fileTxt.putInt("tColor", textColor);
        fileTxt.putInt("tAlpha", textAlpha);
        fileTxt.putInt("shadowColor", shadowColor);
        fileTxt.putInt("shadowProg", shadowProgress);
        fileTxt.putString("bgDrawable", bgDrawable);
        fileTxt.putInt("bgColor", bgColor);
        fileTxt.putInt("bgAlpha", bgAlpha);
        fileTxt.putString("gravity", gravity);

        return fileTxt;
    }

    // Capture the text layout as a bitmap, store it, and return the result
    private void captureTextImage() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.plzwait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The capture is posted to the main thread behind a dialog that cannot be cancelled, so it
        // runs after the dismiss listener below is set. The result is delivered only through that
        // listener.
        captureLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The drawing cache holds a rendering of the layout; createBitmap copies it so
                    // the cache can be turned off right after.
                    captureLayout.setDrawingCacheEnabled(true);
                    // A failure here is logged. If sharedBitmap is still null afterwards, the
                    // block below draws the layout onto a fresh canvas instead.
                    TattooActivity.sharedBitmap = Bitmap.createBitmap(captureLayout.getDrawingCache());
                    captureLayout.setDrawingCacheEnabled(false);

                } catch (Exception | Error e) {
                    e.printStackTrace();
                }

                try {
                    if (TattooActivity.sharedBitmap == null) {
                        try {
                            // The fallback renders the layout at its current size onto a new
                            // ARGB_8888 bitmap.
                            TattooActivity.sharedBitmap = Bitmap.createBitmap(captureLayout.getWidth(), captureLayout.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas c = new Canvas(TattooActivity.sharedBitmap);
                            captureLayout.draw(c);
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                    // Dismissing runs the dismiss listener, which decides between returning the
                    // result and showing the warning.
                    progressDialog.dismiss();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        });

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The image itself travels through the static TattooActivity.sharedBitmap; the
                // intent carries only the attribute bundle.
                if (TattooActivity.sharedBitmap != null) {
                    Intent result = new Intent();
                    result.putExtras(buildResultBundle());
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    // With no bitmap the activity stays open and only the warning is shown.
                    Toast.makeText(TextEditActivity.this, getResources().getString(R.string.textlib_warn_text), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Assigned in bindViews; the seekbar for text alpha and the one for shadow radius.
     */
    private SeekBar alphaSeekBar, shadowSeekBar;

    /**
     * Each branch gives the chosen tab's first child its "1"-suffixed drawable and the other four
     * their plain drawables; any other id, such as R.id.ic_kb, changes nothing.
     */
    public void highlightTab(int id) {
        if (id == R.id.laykeyboard) {
            keyboardLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb1);
            fontLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_text);
            colorLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor);
            shadowLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow);
            bgLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg);
        }

        if (id == R.id.lay_txtfont) {
            keyboardLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb);
            fontLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_text1);
            colorLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor);
            shadowLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow);
            bgLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg);
        }

        if (id == R.id.lay_txtcolor) {
            keyboardLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb);
            fontLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_text);
            colorLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor1);
            shadowLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow);
            bgLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg);
        }

        if (id == R.id.lay_txtshadow) {
            keyboardLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb);
            fontLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_text);
            colorLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor);
            shadowLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow1);
            bgLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg);
        }

        if (id == R.id.lay_txtbg) {
            keyboardLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb);
            fontLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_text);
            colorLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor);
            shadowLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow);
            bgLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg1);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            // Finishing without setResult leaves the caller with RESULT_CANCELED.
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            finish();

        } else if (id == R.id.btn_ok) {
            // OK needs non-blank text; the EditText is disabled so no further input happens while
            // the capture runs.
            if (editText.getText().toString().trim().length() > 0) {
                editText.setEnabled(false);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                captureTextImage();
            } else
                Toast.makeText(this, getResources().getString(R.string.textlib_warn_text), Toast.LENGTH_SHORT).show();

        } else if (id == R.id.laykeyboard || id == R.id.ic_kb) {
            // The keyboard tab leaves currentTab unchanged; keyboardClosed = true stops the layout
            // listener from reopening a panel until the keyboard has been seen open again.
            keyboardRequested = true;
            keyboardClosed = true;
            highlightTab(v.getId());
            imm.showSoftInput(editText, 0);

        } else if (id == R.id.lay_txtfont) {
            // Each panel tab records itself in currentTab, shows only its own panel, shows the
            // bottom bar and hides the keyboard.
            highlightTab(v.getId());
            currentTab = v;
            fontPanel.setVisibility(View.VISIBLE);
            colorPanel.setVisibility(View.GONE);
            shadowPanel.setVisibility(View.GONE);
            bgPanel.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

        } else if (id == R.id.lay_txtcolor) {
            highlightTab(v.getId());
            currentTab = v;
            fontPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.VISIBLE);
            shadowPanel.setVisibility(View.GONE);
            bgPanel.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

        } else if (id == R.id.lay_txtshadow) {
            highlightTab(v.getId());
            currentTab = v;
            fontPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            shadowPanel.setVisibility(View.VISIBLE);
            bgPanel.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

        } else if (id == R.id.lay_txtbg) {
            highlightTab(v.getId());
            currentTab = v;
            fontPanel.setVisibility(View.GONE);
            colorPanel.setVisibility(View.GONE);
            shadowPanel.setVisibility(View.GONE);
            bgPanel.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

        } else if (id == R.id.txt_bg_none) {
            // "None" clears the background: alpha 0, preview hidden, and both background fields
            // reset so the result reports no background.
            bgColorAdapter.setSelectedColor("-1");
            bgAlphaSeekBar.setProgress(0);
            bgAlpha = 0;
            backgroundPreview.setVisibility(View.GONE);
            bgDrawable = "0";
            bgColor = 0;
        }
    }

    private void setupFontGrid(){
        fontAdapter = new FontAdapter(TextEditActivity.this,
                getResources().getStringArray(R.array.fonts_array));
        fontGrid = findViewById(R.id.font_gridview);
        fontGrid.setAdapter(fontAdapter);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is the asset path of the font.
                fontName = (String) fontAdapter.getItem(position);
                // The current text is held across the typeface change and set back on the EditText
                // afterwards.
                Editable e = editText.getText();
                editText.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
                editText.setText(e);
                editText.invalidate();

                fontAdapter.setSelectedPosition(position);
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both fields take the value of whichever seekbar changed, not just the alpha seekbar.
        initialProgress = progress;
        lastProgress = progress;
        int id = seekBar.getId();
        if (id == R.id.seekBar1_Size) {
            // Text size has a floor of 10 sp: progress 4 gives 10 sp and progress 120 gives 120
            // sp.
            if (progress > 10) {
                editText.setTextSize(progress);
            } else {
                editText.setTextSize(10);
            }

        } else if (id == R.id.seekBar1) {
            textAlpha = progress;
            // Alpha is progress over max; for example, 50 of 100 gives 0.5.
            editText.setAlpha((float) seekBar.getProgress() / seekBar.getMax());

        } else if (id == R.id.seekBar2) {
            shadowProgress = progress;
            // Until a shadow color has been applied, shadowColorHex is empty and a fixed fallback
            // color is used.
            if (shadowColorHex.equals(""))
                editText.setShadowLayer(progress, 0, 0, Color.parseColor("#fdab52"));
            else
                editText.setShadowLayer(progress, 0, 0, Color.parseColor("#" + shadowColorHex));

        } else if (id == R.id.seekBar3) {
            bgAlpha = progress;
            // For example, progress 128 gives an alpha of about 0.5 (128 / 255).
            backgroundPreview.setAlpha(progress / 255f);
        }
    }

    @Override
    public void onBackPressed() {
        // Only the default behaviour runs, which finishes without a result, just like the back
        // button.
        super.onBackPressed();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Hex strings of the last applied text and shadow colors; both stay empty until applyColor
     * runs.
     */
    String textColorHex = "";
    String shadowColorHex = "";
}
