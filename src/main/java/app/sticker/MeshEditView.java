/*
 * Shows a sticker image warped through a 33×33-vertex mesh. In ADJUST mode the user drags anchor
 * points to bend the image, and in ERASE mode finger strokes erase parts of it. Every draw rewarps
 * sourceBitmap through meshArray and cuts maskBitmap out with DST_OUT; in ERASE mode it also cuts
 * out the applied and in-progress strokes and saves a snapshot that feeds the magnifier. Anchor
 * drags move meshArray and tempMeshArray together, so the mask, rewarped from a cached crop
 * through tempMeshArray, follows the image, and the parent layout is then resized and moved to fit
 * the new bounds. Strokes live in pathList up to historyIndex, undo and redo are applied on the
 * next draw, and mode switches bake the strokes into maskBitmap and reset tempMeshArray. meshArray
 * must exist before the first draw, since onDraw passes it to drawBitmapMesh without a check.
 */
package app.sticker;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

import ui.ColorRes;
import ui.DimenRes;
import ui.ShaderView;

// 此类用于处理图像的网格编辑和绘制
public class MeshEditView extends AppCompatImageView {
    // 定义网格编辑模式的枚举
    enum EditMode {
        /**
         * PREVIEW has no branch in onDraw or onTouchEvent, so in that mode the view draws the
         * warped, masked image and consumes touches without acting on them.
         */
        ADJUST, ERASE, PREVIEW, NOTHING
    }
    /**
     * Image that onDraw warps through meshArray on every frame; setImageSource supplies it.
     */
    private Bitmap sourceBitmap;
    /**
     * View-sized mask whose opaque pixels are cut out of the image with DST_OUT; mergeStrokes
     * bakes strokes into it in black.
     */
    private Bitmap maskBitmap;
    /**
     * Cache of maskBitmap inset by meshMargin on every side, rewarped through tempMeshArray while
     * meshDirty is set; set to null whenever the mask is rebuilt, so the next warp crops the new
     * mask.
     */
    Bitmap croppedBitmap;
    private int imageWidth;
    private int imageHeight;
    private int imageColor;
    /**
     * ERASE-mode copy of the frame without the cursor ring, rebuilt on each ordinary ERASE draw
     * and used as the magnifier's source.
     */
    Bitmap snapshot;
    /**
     * 32 cells per side give 33 vertices per row, so each mesh row takes 66 floats and the whole
     * mesh 33·33·2 = 2178.
     */
    private int gridCols = 32;
    private int gridRows = 32;
    /**
     * While set, each onDraw replaces maskBitmap with the crop warped through tempMeshArray;
     * cleared on mode changes and by a touch that misses every anchor.
     */
    boolean meshDirty = false;
    /**
     * A 2×2 anchor grid yields 3×3 anchor positions: the corners, edge midpoints and centre of the
     * mesh rectangle.
     */
    private int anchorCols = 2;
    private int anchorRows = 2;
    private float[] initialMesh;
    /**
     * Overwritten in the constructor from a dimension resource; the mesh rectangle sits this far
     * in from each view edge.
     */
    private float meshMargin = 1;
    private float anchorRadius = 1;
    /**
     * Set once an anchor drag moves the mesh; toggleMode checks it before rebaking the mask on
     * leaving ADJUST.
     */
    boolean meshChanged = false;
    private float scaleFactor = 1.0f;
    /**
     * Interleaved x,y vertex positions in view pixels, row by row, passed to drawBitmapMesh as the
     * image's verts.
     */
    private float[] meshArray = null;
    /**
     * Parallel mesh used only to warp the mask crop; setEditMode and toggleMode rebuild it as an
     * undistorted grid, and drags, moves and scales then change it alongside meshArray.
     */
    private float[] tempMeshArray = null;
    /**
     * Pairs of indices into meshArray: the x position, then the y position, of each anchor vertex.
     */
    private int[] anchorIndexArray = null;
    /**
     * Per-vertex colors passed to drawBitmapMesh; null means no vertex tint.
     */
    private int[] vertexColors = null;
    /**
     * When true, onDraw turns a color from setImageColor into a SRC_IN filter instead of using
     * vertex colors.
     */
    private boolean colorFilterEnabled = false;
    private int blurRadius = 2;
    /**
     * Applied to the paint that draws the warped image, in Paint's 0–255 range.
     */
    private int imageAlpha = 255;

    EditMode mode = EditMode.NOTHING;
    Paint eraserPaint;
    Path currentPath;
    boolean isStrokeActive = false;
    /**
     * Committed eraser strokes; entries up to historyIndex are applied, and later ones wait for
     * redo.
     */
    private ArrayList<Path> pathList = new ArrayList<>();
    /**
     * Brush sizes in dp, kept parallel to pathList with one entry per stroke.
     */
    private ArrayList<Integer> strokeWidths = new ArrayList<>();
    /**
     * Index of the last applied stroke in pathList; -1 means none is applied.
     */
    private int historyIndex = -1;
    /**
     * Eraser width in dp, converted to pixels with DensityUtil.dpToPx wherever a stroke is drawn.
     */
    private int brushSize = 10;
    /**
     * Undo and redo requests are only recorded here; the next onDraw in ERASE mode carries them
     * out.
     */
    boolean undoPending = false;
    boolean redoPending = false;
    /**
     * Centre of the brush ring in view coordinates.
     */
    float cursorX = 0.0f;
    float cursorY = 0.0f;
    int cursorRadius;
    public boolean showCursor = false;
    /**
     * Current radius of the shrinking ring, updated by the animator started in showCursorAt.
     */
    int animRadius;
    boolean isAnimating;
    private ValueAnimator cursorAnimator;

    /**
     * Extra zoom multiplied with the fixed 2.5× in drawMagnifier.
     */
    float magnifierScale = 1.0f;
    private ShaderView shaderView = null;
    private Bitmap userCropBitmap = null;
    /**
     * Which side of the screen the magnifier sits on; it is kept between touches and changes only
     * near the top corners.
     */
    private boolean magnifierOnLeft = true;
    private boolean magnifierFlipped = false;

    /**
     * meshArray index of the x of the anchor grabbed on ACTION_DOWN, or -1.
     */
    int touchedAnchorIndex = -1;
    float lastTouchX = 0.0f;
    float lastTouchY = 0.0f;
    /**
     * Last move delta after mapping through the view's own matrix.
     */
    float mappedTouchX = 0.0f;
    float mappedTouchY = 0.0f;
    Context context;

    private Paint meshPaint;
    private Paint anchorPaint;
    Paint cursorPaint;
    Paint pathEraserPaint;

    /**
     * Full display width in pixels, used to place the magnifier on the right side.
     */
    private int screenWidth;

    private Paint blurPaint;
    public MeshEditView(Context context) {
        super(context);
        this.context = context;
        this.currentPath = new Path();
        this.eraserPaint = new Paint();
        this.cursorPaint = new Paint();
        this.pathEraserPaint = new Paint();
        // getDimension returns pixels, so the anchor radius, margin and blur radius are all in px
        // from here on.
        this.anchorRadius = this.getContext().getResources().getDimension(DimenRes.anchorRadius);
        this.meshMargin = this.getContext().getResources().getDimension(DimenRes.meshMargin);
        this.blurRadius = (int)this.getContext().getResources().getDimension(DimenRes.blurRadius);
        // Half the stroke width in px, so the ring outlines exactly the area one brush stroke
        // covers.
        this.cursorRadius = DensityUtil.dpToPx(this.getContext(), this.brushSize) / 2;
        this.meshPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.meshPaint.setAntiAlias(true);
        this.meshPaint.setDither(true);
        this.meshPaint.setFilterBitmap(true);
        this.anchorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.anchorPaint.setAntiAlias(true);
        this.anchorPaint.setColor(Color.GREEN);
        this.eraserPaint.setAlpha(0);
        this.eraserPaint.setColor(0);
        this.eraserPaint.setStyle(Paint.Style.STROKE);
        this.eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        this.eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR zeroes every pixel the stroke touches, whatever colour the paint has.
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.eraserPaint.setAntiAlias(true);
        this.eraserPaint.setStrokeWidth(DensityUtil.dpToPx(this.getContext(), this.brushSize));
        this.blurPaint = new Paint();
        this.blurPaint.setAntiAlias(true);
        this.blurPaint.setMaskFilter(new BlurMaskFilter(this.blurRadius, BlurMaskFilter.Blur.NORMAL));
        this.blurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The offscreen layer makes the DST_OUT and CLEAR drawing in onDraw act on this view's own
        // pixels.
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        this.cursorPaint.setAntiAlias(true);
        this.cursorPaint.setDither(true);
        this.cursorPaint.setColor(ContextCompat.getColor(context, ColorRes.cursorColor));
        this.cursorPaint.setStyle(Paint.Style.STROKE);
        this.cursorPaint.setStrokeJoin(Paint.Join.MITER);
        this.cursorPaint.setStrokeWidth((int)context.getResources().getDimension(DimenRes.cursorStrokeWidth));
        DisplayMetrics metrics = new DisplayMetrics();
        // The context must be an Activity; any other Context throws ClassCastException here.
        Activity activity = (Activity)context;
        WindowManager wm = activity.getWindowManager();
        Display d = wm.getDefaultDisplay();
        d.getMetrics(metrics);
        // Read only once here; later display changes do not update it.
        this.screenWidth = metrics.widthPixels;
        this.pathEraserPaint.setColor(0);
        this.pathEraserPaint.setStyle(Paint.Style.STROKE);
        this.pathEraserPaint.setStrokeJoin(Paint.Join.ROUND);
        this.pathEraserPaint.setStrokeCap(Paint.Cap.ROUND);
        // drawEraseOverlay punches strokes out of the screen canvas through a DST_OUT layer, while
        // this paint clears them directly on the snapshot canvas.
        this.pathEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.pathEraserPaint.setAntiAlias(true);

    }

    /**
     * Moves the group to make up for its new size and the shifted mesh inside it. With no shift it
     * only subtracts the margins; otherwise it rotates (shift_x, shift_y) by the group's rotation,
     * scales it, takes away the unrotated shift and subtracts the margins. Example: at rotation 0
     * and scale 1 the rotated shift equals the shift, so only the margins move the group; at
     * rotation 90° a shift of (10, 0) becomes (0, 10), so X changes by -10 - margin_x and Y by +10
     * - margin_y.
     */
    private void shiftGroup(ViewGroup group, float shift_x, float shift_y, float margin_x, float margin_y) {
        if (shift_x == 0.0F && shift_y == 0.0F) {
            group.setX(group.getX() - margin_x);
            group.setY(group.getY() - margin_y);
        } else {
            float scaleX = group.getScaleX();
            float scaleY = group.getScaleY();
            float rotation = group.getRotation();
            // The length takes the sign of shift_x because atan only returns angles between -90°
            // and 90°, so a vector pointing left is rebuilt as a negative length along that angle.
            float alpha = (float)Math.sqrt(shift_x * shift_x + shift_y * shift_y);
            if (shift_x < 0.0F) {
                alpha *= -1.0F;
            }

            // When shift_x is 0, shift_y / shift_x is ±infinity and atan gives ±90°, which still
            // rebuilds a purely vertical shift.
            float angleDeg = (float)Math.toDegrees(Math.atan(shift_y / shift_x)) + rotation;
            float newX = (float)(alpha * Math.cos(Math.toRadians(angleDeg)));
            float newY = (float)(alpha * Math.sin(Math.toRadians(angleDeg)));
            group.setX(group.getX() + (newX * scaleX - shift_x) - margin_x);
            group.setY(group.getY() + (newY * scaleY - shift_y) - margin_y);
        }
        group.invalidate();
    }

    /**
     * DST_OUT scales the existing pixels' alpha by one minus the mask's alpha, so opaque mask
     * pixels erase the image and transparent ones leave it alone.
     */
    private void drawMaskCutout(Canvas canvas, Bitmap maskBitmapParam) {
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(maskBitmapParam, 0.0F, 0.0F, maskPaint);
    }

    /**
     * Drops every stroke after historyIndex, which is the redo tail. After a new stroke D is
     * inserted, [A, D, B, C] with historyIndex 1 becomes [A, D].
     */
    private void discardRedoPaths() {
        int startIndex = this.historyIndex + 1;

        while(this.pathList.size() > startIndex) {
            // Both lists lose the same index, so each path keeps its own width.
            this.pathList.remove(startIndex);
            this.strokeWidths.remove(startIndex);
        }

    }

    /**
     * Tests a square of side 2·radius around each anchor and returns the meshArray index of the
     * first anchor hit, or -1. Where squares overlap, the anchor that comes earlier in
     * anchorIndexArray wins.
     */
    private int findAnchorAt(float[] meshArrayParam, int[] anchorIndexArrayParam, float radiusParam, float touchX, float touchY) {
        int result = -1;

        for(int i = 0; i < anchorIndexArrayParam.length; i += 2) {
            // The edges and the touch point are truncated to int before the Region test, so hit
            // areas can shift by up to a pixel.
            int left = (int)(meshArrayParam[anchorIndexArrayParam[i]] - radiusParam);
            int top = (int)(meshArrayParam[anchorIndexArrayParam[i + 1]] - radiusParam);
            int right = (int)(meshArrayParam[anchorIndexArrayParam[i]] + radiusParam);
            int bottom = (int)(meshArrayParam[anchorIndexArrayParam[i + 1]] + radiusParam);
            Region region = new Region(left, top, right, bottom);
            if (region.contains((int)touchX, (int)touchY)) {
                result = anchorIndexArrayParam[i];
                break;
            }
        }

        return result;
    }

    /**
     * Draws a 3×3 lattice through the first nine anchors, taken as rows of three: six horizontal
     * segments, then six vertical ones. anchorIndexArray needs at least 18 entries.
     */
    private void drawMeshOutline(Canvas canvas, int[] anchorIndexArrayParam, float[] meshArrayParam, Paint paint) {
        canvas.drawLine(meshArrayParam[anchorIndexArrayParam[0]], meshArrayParam[anchorIndexArrayParam[1]], meshArrayParam[anchorIndexArrayParam[2]], meshArrayParam[anchorIndexArrayParam[3]], paint);
        canvas.drawLine(meshArrayParam[anchorIndexArrayParam[2]], meshArrayParam[anchorIndexArrayParam[3]], meshArrayParam[anchorIndexArrayParam[4]], meshArrayParam[anchorIndexArrayParam[5]], paint);
        canvas.drawLine(meshArrayParam[anchorIndexArrayParam[6]], meshArrayParam[anchorIndexArrayParam[7]], meshArrayParam[anchorIndexArrayParam[8]], meshArrayParam[anchorIndexArrayParam[9]], paint);
        canvas.drawLine(meshArrayParam[anchorIndexArrayParam[8]], meshArrayParam[anchorIndexArrayParam[9]], meshArrayParam[anchorIndexArrayParam[10]], meshArrayParam[anchorIndexArrayParam[11]], paint);
        canvas.drawLine(meshArrayParam[anchorIndexArrayParam[12]], meshArrayParam[anchorIndexArrayParam[13]], meshArrayParam[anchorIndexArrayParam[14]], meshArrayParam[anchorIndexArrayParam[15]], paint);
        canvas.drawLine(meshArrayParam[anchorIndexArrayParam[14]], meshArrayParam[anchorIndexArrayParam[15]], meshArrayParam[anchorIndexArrayParam[16]], meshArrayParam[anchorIndexArrayParam[17]], paint);
        // The vertical segments join anchors 0-3-6, 1-4-7 and 2-5-8.
        canvas.drawLine(meshArrayParam[anchorIndexArrayParam[0]], meshArrayParam[anchorIndexArrayParam[1]], meshArrayParam[anchorIndexArrayParam[6]], meshArrayParam[anchorIndexArrayParam[7]], paint);
        canvas.drawLine(meshArrayParam[anchorIndexArrayParam[6]], meshArrayParam[anchorIndexArrayParam[7]], meshArrayParam[anchorIndexArrayParam[12]], meshArrayParam[anchorIndexArrayParam[13]], paint);
        canvas.drawLine(meshArrayParam[anchorIndexArrayParam[2]], meshArrayParam[anchorIndexArrayParam[3]], meshArrayParam[anchorIndexArrayParam[8]], meshArrayParam[anchorIndexArrayParam[9]], paint);
        canvas.drawLine(meshArrayParam[anchorIndexArrayParam[8]], meshArrayParam[anchorIndexArrayParam[9]], meshArrayParam[anchorIndexArrayParam[14]], meshArrayParam[anchorIndexArrayParam[15]], paint);
        canvas.drawLine(meshArrayParam[anchorIndexArrayParam[4]], meshArrayParam[anchorIndexArrayParam[5]], meshArrayParam[anchorIndexArrayParam[10]], meshArrayParam[anchorIndexArrayParam[11]], paint);
        canvas.drawLine(meshArrayParam[anchorIndexArrayParam[10]], meshArrayParam[anchorIndexArrayParam[11]], meshArrayParam[anchorIndexArrayParam[16]], meshArrayParam[anchorIndexArrayParam[17]], paint);
    }

    /**
     * Bakes the applied strokes into maskBitmap and empties the history, so undo cannot reach back
     * past a mode change. With keepMaskWithoutStrokes false, an existing mask is copied into a new
     * bitmap even when no stroke is applied. With no mask but some applied strokes, mergeStrokes
     * builds the mask from the strokes alone.
     */
    private void commitAndClear(boolean keepMaskWithoutStrokes) {
        if (this.historyIndex >= 0) {
            this.maskBitmap = this.mergeStrokes(this.maskBitmap, false);
            // The crop cached from the old mask no longer matches, so the next warp crops the new
            // one.
            this.croppedBitmap = null;
        } else if (!keepMaskWithoutStrokes && this.maskBitmap != null) {
            this.maskBitmap = this.mergeStrokes(this.maskBitmap, false);
            this.croppedBitmap = null;
        }

        this.historyIndex = -1;
        this.pathList.clear();
        this.strokeWidths.clear();
    }

    /**
     * Draws the bitmap through the mesh into a new view-sized ARGB_8888 bitmap; each call
     * allocates a fresh one.
     */
    private Bitmap warpBitmap(Bitmap bitmap, int gridCols, int gridRows, float[] verts, int vertOffset, int[] colors, int colorOffset, Paint paint) {
        Bitmap intermediate = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(intermediate);
        canvas.drawBitmapMesh(bitmap, gridCols, gridRows, verts, vertOffset, colors, colorOffset, paint);
        return intermediate;
    }

    /**
     * Paints strokes in opaque black on a transparent view-sized layer, then DST_OUT-blends that
     * layer onto canvas so the stroked pixels vanish. With a path, only that path is drawn, at the
     * current brush size; with null, every applied stroke up to historyIndex is drawn at its own
     * width.
     */
    private void drawEraseOverlay(Canvas canvas, Path currentPath) {
        Bitmap eraseLayer = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas eraseCanvas = new Canvas(eraseLayer);
        Paint eraserPaintLocal = new Paint();
        eraserPaintLocal.setAntiAlias(true);
        eraserPaintLocal.setColor(Color.BLACK);
        eraserPaintLocal.setStyle(Paint.Style.STROKE);
        eraserPaintLocal.setStrokeJoin(Paint.Join.ROUND);
        eraserPaintLocal.setStrokeCap(Paint.Cap.ROUND);
        if (currentPath != null) {
            eraserPaintLocal.setStrokeWidth((float)DensityUtil.dpToPx(this.getContext(), this.brushSize));
            eraseCanvas.drawPath(currentPath, eraserPaintLocal);
        } else {
            for(int i = 0; i <= this.historyIndex; ++i) {
                Path stored = new Path(this.pathList.get(i));
                eraserPaintLocal.setStrokeWidth((float)DensityUtil.dpToPx(this.getContext(), this.strokeWidths.get(i)));
                eraseCanvas.drawPath(stored, eraserPaintLocal);
            }
        }

        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(eraseLayer, 0.0F, 0.0F, clearPaint);
    }

    /**
     * Returns the axis-aligned box around every vertex. The loop visits every pair, so the first
     * and last vertices only seed the search.
     */
    private RectF computeBounds(float[] kMeshArray) {
        float minX = kMeshArray[0];
        float minY = kMeshArray[1];
        float maxX = kMeshArray[kMeshArray.length - 2];
        float maxY = kMeshArray[kMeshArray.length - 1];

        for(int i = 0; i < kMeshArray.length; i += 2) {
            if (kMeshArray[i] < minX) {
                minX = kMeshArray[i];
            }

            if (kMeshArray[i] > maxX) {
                maxX = kMeshArray[i];
            }

            if (kMeshArray[i + 1] < minY) {
                minY = kMeshArray[i + 1];
            }

            if (kMeshArray[i + 1] > maxY) {
                maxY = kMeshArray[i + 1];
            }
        }

        return new RectF(minX, minY, maxX, maxY);
    }

    /**
     * Builds an evenly spaced grid of (gridCols+1)·(gridRows+1) vertices covering
     * rectWidth×rectHeight from (minX, minY), or returns null for a non-positive count. Example:
     * 2, 2, 100, 100, 1, 1 gives 18 floats, with x values 1, 51, 101 in each row and y values 1,
     * 51, 101 down the rows.
     */
    private float[] buildMeshGrid(int gridCols, int gridRows, int rectWidth, int rectHeight, float minX, float minY) {
        if (gridRows > 0 && gridCols > 0) {
            int rowSize = (gridRows + 1) * 2;
            int colSize = gridCols + 1;
            int totalSize = rowSize * colSize;
            float[] kMeshArray = new float[totalSize];

            float col = 0.0F;
            float row = 0.0F;

            for(int i = 0; i < totalSize; ++i) {
                // A new row starts every 2·(gridCols+1) floats, while the row number divides by
                // 2·(gridRows+1); the two agree when the counts are equal, as in every call here
                // (32×32 and 2×2).
                int idxInRow = i % (colSize * 2);
                if (idxInRow == 0) {
                    row = i / rowSize;
                    col = 0.0F;
                }

                if (i % 2 == 0) {
                    // For the last column, col equals gridCols, so the grid ends exactly at minX +
                    // rectWidth.
                    kMeshArray[i] = rectWidth * col / gridCols + minX;
                    col += 1.0F;
                } else {
                    kMeshArray[i] = rectHeight * row / gridRows + minY;
                }
            }

            return kMeshArray;
        } else {
            return null;
        }
    }

    /**
     * Spreads a drag of (dragX, dragY) pixels from the anchor whose x sits at meshArrayIndex
     * across the whole mesh; cols and rows are the grid's column and row
     * counts. Each vertex moves by the drag times sin(u·v·π/2), where u and v run linearly from 0
     * at the mesh border to 1 at the anchor's row and column. So the anchor moves fully, and
     * border rows and columns stay put unless the anchor lies on them. Example on the 32×32 grid:
     * for the centre anchor, the vertex at row 8, col 16 gets sin(0.5·π/2) ≈ 0.71 of the drag, and
     * row 0 gets none.
     */
    private void dragMeshPoints(int meshArrayIndex, float dragX, float dragY, int cols, int rows) {
        // With a square grid, a row holds 2·(cols+1) floats, so division gives the row and the
        // remainder halved gives the column. For the centre anchor on 32×32, index 1088 gives row
        // 1088/66 = 16 and column (1089 mod 66)/2 = 33/2 = 16.
        int anchorRow = meshArrayIndex / (2 * (cols + 1));
        int anchorCol = (meshArrayIndex + 1) % (2 * (rows + 1)) / 2;
        int rowsBelow = rows - anchorRow;
        int colsRight = cols - anchorCol;
        // These guards avoid dividing by zero when the anchor lies on a border. The branch that
        // would use the zero never runs then, because no row or column lies beyond that border.
        float invRows = anchorRow > 0 ? 1.0F / (float)anchorRow : 0.0F;
        float invCols = anchorCol > 0 ? 1.0F / (float)anchorCol : 0.0F;
        float invRowsBelow = rowsBelow > 0 ? 1.0F / (float)rowsBelow : 0.0F;
        float invColsRight = colsRight > 0 ? 1.0F / (float)colsRight : 0.0F;

        for(int i = 0; i < this.meshArray.length; i += 2) {
            int rowIdx = i / (2 * (cols + 1));
            int colIdx = (i + 1) % (2 * (rows + 1)) / 2;
            int dy = anchorRow - rowIdx;
            int dx = anchorCol - colIdx;
            // A vertex on the anchor's own row gets weight 1 on this axis, so along that row the
            // motion falls off by column alone.
            float dyHandle = dy > 0 ? (float)rowIdx * invRows : (dy < 0 ? ((float)rows - (float)rowIdx) * invRowsBelow : 1.0F);
            float dxHandle = dx > 0 ? (float)colIdx * invCols : (dx < 0 ? ((float)cols - (float)colIdx) * invColsRight : 1.0F);
            float deltaX = (float)Math.sin((dxHandle * dyHandle) * Math.PI / 2.0) * dragX;
            float deltaY = (float)Math.sin((dxHandle * dyHandle) * Math.PI / 2.0) * dragY;
            this.meshArray[i] += deltaX;
            this.meshArray[i + 1] += deltaY;
        }

    }

    /**
     * Same falloff as dragMeshPoints, applied to tempMeshArray so the mask's mesh bends exactly
     * like the image's.
     */
    private void dragTempMeshPoints(int meshArrayIndex, float dragX, float dragY, int cols, int rows) {
        int anchorRow = meshArrayIndex / (2 * (cols + 1));
        int anchorCol = (meshArrayIndex + 1) % (2 * (rows + 1)) / 2;
        int rowsBelow = rows - anchorRow;
        int colsRight = cols - anchorCol;
        float invRow = anchorRow > 0 ? 1.0F / (float)anchorRow : 0.0F;
        float invCol = anchorCol > 0 ? 1.0F / (float)anchorCol : 0.0F;
        float invRowBelow = rowsBelow > 0 ? 1.0F / (float)rowsBelow : 0.0F;
        float invColRight = colsRight > 0 ? 1.0F / (float)colsRight : 0.0F;

        for(int i = 0; i < this.tempMeshArray.length; i += 2) {
            int rowIdx = i / (2 * (cols + 1));
            int colIdx = (i + 1) % (2 * (rows + 1)) / 2;
            int dy = anchorRow - rowIdx;
            int dx = anchorCol - colIdx;
            float dyHandle = dy > 0 ? (float)rowIdx * invRow : (dy < 0 ? ((float)rows - (float)rowIdx) * invRowBelow : 1.0F);
            float dxHandle = dx > 0 ? (float)colIdx * invCol : (dx < 0 ? ((float)cols - (float)colIdx) * invColRight : 1.0F);
            float curr_x = (float)Math.sin((dxHandle * dyHandle) * Math.PI / 2.0) * dragX;
            float curr_y = (float)Math.sin((dxHandle * dyHandle) * Math.PI / 2.0) * dragY;
            this.tempMeshArray[i] += curr_x;
            this.tempMeshArray[i + 1] += curr_y;
        }

    }

    /**
     * Builds the image mesh and anchors only while meshArray is null, and setMeshArray never
     * stores null, so this runs at most once per view.
     */
    private void initMesh(int width, int height, int marginX, int marginY) {
        if (this.meshArray == null) {
            int gridCols = this.gridCols;
            int gridRows = this.gridRows;
            int rectWidth = width - marginX * 2;
            int rectHeight = height - marginY * 2;
            float minX = marginX;
            float minY = marginY;
            float[] kMeshArray = this.buildMeshGrid(gridCols, gridRows, rectWidth, rectHeight, minX, minY);
            this.meshArray = kMeshArray;
            this.initialMesh = kMeshArray;
            // The 2×2 grid uses the same rectangle, so its nine points fall where mesh rows and
            // columns 0, 16 and 32 meet; the result is stored as the meshArray index pairs that
            // findAnchorAt and onDraw read.
            kMeshArray = this.buildMeshGrid(this.anchorCols, this.anchorRows, rectWidth, rectHeight, minX, minY);
            this.anchorIndexArray = DensityUtil.findAnchorIndices(this.meshArray, kMeshArray);
        }

    }

    /**
     * Composes the magnifier's source image and hands a zoomed paint to shaderView. The source is
     * userCropBitmap, counter-rotated by the parent's rotation about the view centre, with
     * snapshot drawn over it; snapshot must be non-null, which every caller checks.
     */
    private void drawMagnifier(float cx, float cy, float rawX, float rawY, boolean touch) {

        Paint tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempPaint.setAntiAlias(true);
        Bitmap bmp = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempMagnifierCanvas = new Canvas(bmp);
        RelativeLayout layout = (RelativeLayout) this.getParent();
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(-layout.getRotation(), (float)(this.getWidth() / 2), (float)(this.getHeight() / 2));
        if (this.userCropBitmap != null) {
            tempMagnifierCanvas.drawBitmap(this.userCropBitmap, rotateMatrix, tempPaint);
        }

        tempMagnifierCanvas.drawBitmap(this.snapshot, 0.0F, 0.0F, tempPaint);
        if (this.shaderView != null) {
            Paint mPaint = new Paint();
            // Sides switch only while the finger is within 300 dp of the top: within 180 dp of the
            // left edge the magnifier moves right, and within 180 dp of the right edge it moves
            // left. Elsewhere the last side is kept.
            if ((double)rawY < (double)DensityUtil.dpToPx(this.context, 300)) {
                if ((double)rawX < (double)DensityUtil.dpToPx(this.context, 180)) {
                    this.magnifierOnLeft = false;
                }

                if (rawX > (float)(this.screenWidth - DensityUtil.dpToPx(this.context, 180))) {
                    this.magnifierOnLeft = true;
                }
            }

            BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint.setShader(shader);
            Matrix matrix = new Matrix();
            float scale = 2.5F;
            // Scaling by 2.5·magnifierScale about the touch point leaves that point fixed; the
            // translate then moves it to 75 dp from the top and from the chosen side. Example with
            // 75 dp = 150 px and a touch at (200, 300): the translation is (-50, -150), so the
            // touch lands at (150, 150).
            matrix.postScale(this.magnifierScale * scale, this.magnifierScale * scale, cx, cy);
            if (this.magnifierOnLeft) {
                matrix.postTranslate(-(cx - (float)DensityUtil.dpToPx(this.context, 75)), -(cy - (float)DensityUtil.dpToPx(this.context, 75)));
            } else {
                matrix.postTranslate(-(cx - (float)(this.screenWidth - DensityUtil.dpToPx(this.context, 75))), -(cy - (float)DensityUtil.dpToPx(this.context, 75)));
            }

            shader.setLocalMatrix(matrix);
            // The ring size passed on is the brush radius times the same 2.5 zoom, truncated to
            // int.
            this.shaderView.updateMagnifier(mPaint, (int)((double)this.cursorRadius * 2.5), touch, this.magnifierOnLeft, this.magnifierFlipped, layout.getRotation());
        }

    }

    /**
     * Adds the offset to every vertex; meshArray must be non-null.
     */
    public void translateMesh(float centerX, float centerY) {
        for(int i = 0; i < this.meshArray.length; i += 2) {
            this.meshArray[i] += centerX;
            this.meshArray[i + 1] += centerY;
        }

    }

    /**
     * Skipped entirely while there is no mask, since tempMeshArray then shapes nothing.
     */
    public void translateTempMesh(float centerX, float centerY) {
        if (this.tempMeshArray != null && this.maskBitmap != null) {
            for(int i = 0; i < this.tempMeshArray.length; i += 2) {
                this.tempMeshArray[i] += centerX;
                this.tempMeshArray[i + 1] += centerY;
            }

        }
    }

    /**
     * Each vertex is scaled about the origin and then offset by (centerX, centerY), rather than
     * scaled about that point. Example: scaleX 2 with centerX -50 maps x = 100 to 150.
     */
    public void scaleMesh(float scaleX, float scaleY, float centerX, float centerY) {
        for(int i = 0; i < this.meshArray.length; i += 2) {
            this.meshArray[i] = scaleX * this.meshArray[i] + centerX;
            this.meshArray[i + 1] = scaleY * this.meshArray[i + 1] + centerY;
        }

    }

    public void scaleTempMesh(float scaleX, float scaleY, float centerX, float centerY) {
        // Marks the mask for rewarping even when the mask or temp mesh is missing and nothing
        // moves.
        this.meshDirty = true;
        if (this.maskBitmap != null && this.tempMeshArray != null) {
            for(int i = 0; i < this.tempMeshArray.length; i += 2) {
                this.tempMeshArray[i] = scaleX * this.tempMeshArray[i] + centerX;
                this.tempMeshArray[i + 1] = scaleY * this.tempMeshArray[i + 1] + centerY;
            }

        }
    }

    /**
     * Returns a new view-sized mask: the cached inset crop warped through tempMeshArray, or
     * through meshArray when there is no temp mesh. Each warp starts from the same crop, so the
     * many frames of one drag do not stack distortion; oldMask is read only to fill a missing
     * crop.
     */
    Bitmap warpCroppedMask(Bitmap oldMask) {
        Bitmap intermediate = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(intermediate);
        Paint primaryPaint = new Paint();
        primaryPaint.setAntiAlias(true);
        primaryPaint.setColor(Color.BLACK);
        primaryPaint.setStyle(Paint.Style.STROKE);
        primaryPaint.setStrokeJoin(Paint.Join.ROUND);
        primaryPaint.setStrokeCap(Paint.Cap.ROUND);
        // The crop spans (width−2·margin) by (height−2·margin) from (margin, margin), the same
        // rectangle an undistorted grid covers, so a freshly reset tempMeshArray maps it back onto
        // itself. The view must be larger than twice the margin on each axis, or createBitmap
        // throws.
        if (this.croppedBitmap == null) {
            this.croppedBitmap = Bitmap.createBitmap(oldMask, (int)this.meshMargin, (int)this.meshMargin, (int)((float)this.getWidth() - 2.0F * this.meshMargin), (int)((float)this.getHeight() - 2.0F * this.meshMargin));
        }

        if (this.tempMeshArray != null) {
            canvas.drawBitmapMesh(this.croppedBitmap, this.gridCols, this.gridRows, this.tempMeshArray, 0, this.vertexColors, 0, primaryPaint);
        } else {
            canvas.drawBitmapMesh(this.croppedBitmap, this.gridCols, this.gridRows, this.meshArray, 0, this.vertexColors, 0, primaryPaint);
        }

        return intermediate;
    }

    /**
     * Copies base, if any, into a new view-sized bitmap and paints each applied stroke on top in
     * opaque black at its own width; the result becomes the new mask.
     */
    Bitmap mergeStrokes(Bitmap base, boolean _keepStrokes) {
        Bitmap intermediate = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(intermediate);
        Paint strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        if (base != null) {
            canvas.drawBitmap(base, 0.0F, 0.0F, strokePaint);
        }

        for(int i = 0; i <= this.historyIndex; ++i) {
            Path path = new Path(this.pathList.get(i));
            strokePaint.setStrokeWidth((float)DensityUtil.dpToPx(this.getContext(), this.strokeWidths.get(i)));
            canvas.drawPath(path, strokePaint);
        }

        return intermediate;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap warped;

        // 如果启用了颜色滤镜，且已设置顶点颜色数组
        if (this.colorFilterEnabled && this.vertexColors != null) {
            // 创建一个新的颜色滤镜，使用预先设定的颜色，且使用SRC_IN的混合模式
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(this.imageColor, PorterDuff.Mode.SRC_IN);
            this.meshPaint.setColorFilter(colorFilter);
            // Clearing the vertex colors means the conversion runs once per setImageColor call,
            // and later frames warp with the filter alone.
            this.vertexColors = null;
        }

        // 对原始位图应用纹理网格变形，将结果保存在'warped'变量中
        warped = this.warpBitmap(this.sourceBitmap, this.gridCols, this.gridRows, this.meshArray, 0, this.vertexColors, 0, this.meshPaint);

        // 创建一个新的画笔对象，设置透明度、抗锯齿和双线性滤波
        Paint warpedPaint = new Paint();
        // The opacity from setImageOpacity lives only on this paint, which also draws the
        // snapshot, so the magnifier shows the same opacity.
        warpedPaint.setAlpha(this.imageAlpha);
        warpedPaint.setAntiAlias(true);
        warpedPaint.setFilterBitmap(true);

        // 将变形后的位图绘制到画布上
        canvas.drawBitmap(warped, new Matrix(), warpedPaint);

        // 如果网格数据已经被修改，则创建一个新的裁剪后的遮罩位图，用于后续的绘制操作
        if (this.meshDirty && this.maskBitmap != null) {
            // The current mask is used only to fill the crop cache; once the crop exists, each
            // frame rewarps it.
            this.maskBitmap = this.warpCroppedMask(this.maskBitmap);
        }

        // 如果存在一个遮罩位图，则使用它来裁剪原始位图
        if (this.maskBitmap != null) {
            this.drawMaskCutout(canvas, this.maskBitmap);
        }
        int pointer = 0;

        // 如果当前模式为ERASE
        if (this.mode == EditMode.ERASE) {
            // 如果没有撤销或重做请求
            if (!this.undoPending && !this.redoPending) {
                // A new bitmap on each ordinary ERASE draw that mirrors the screen content, so the
                // magnifier shows the same erasures.
                this.snapshot = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas snapCanvas = new Canvas(this.snapshot);
                snapCanvas.drawBitmap(warped, new Matrix(), warpedPaint);
                if (this.maskBitmap != null) {
                    Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    snapCanvas.drawBitmap(this.maskBitmap, 0.0F, 0.0F, maskPaint);
                }

                // The live stroke is cut from the screen through drawEraseOverlay and from the
                // snapshot through pathEraserPaint, both at the current brush size.
                if (this.isStrokeActive) {
                    this.drawEraseOverlay(canvas, this.currentPath);
                    this.pathEraserPaint.setStrokeWidth((float)DensityUtil.dpToPx(this.getContext(), this.brushSize));
                    snapCanvas.drawPath(this.currentPath, this.pathEraserPaint);
                }

                // Applied strokes are redrawn every frame because they are not part of maskBitmap
                // until a mode change bakes them in.
                if (this.historyIndex >= 0) {
                    this.drawEraseOverlay(canvas, null);
                    for(int i = 0; i <= this.historyIndex; ++i) {
                        Path hist = new Path(this.pathList.get(i));
                        this.pathEraserPaint.setStrokeWidth((float)DensityUtil.dpToPx(this.getContext(), this.strokeWidths.get(i)));
                        snapCanvas.drawPath(hist, this.pathEraserPaint);
                    }
                }

                // The ring goes on the screen canvas only, never the snapshot, so the magnifier
                // source holds no ring. While it shrinks, animRadius replaces the full radius.
                if (this.showCursor) {
                    if (this.isAnimating) {
                        canvas.drawCircle(this.cursorX, this.cursorY, (float)this.animRadius, this.cursorPaint);
                    } else {
                        canvas.drawCircle(this.cursorX, this.cursorY, (float)this.cursorRadius, this.cursorPaint);
                    }
                }
            } else {
                // 处理撤销操作
                if (this.undoPending) {
                    // Undo and redo frames skip the snapshot and the cursor; they only redraw the
                    // applied strokes at the new index.
                    this.undoPending = false;
                    if (this.historyIndex < 0) {
                        // With nothing applied, the frame ends here, after the image and mask are
                        // drawn.
                        return;
                    }
                    --this.historyIndex;
                    this.drawEraseOverlay(canvas, null);
                }

                // 处理重做操作
                if (this.redoPending) {
                    this.redoPending = false;
                    // Trace with three strokes, all applied (historyIndex 2): the first check
                    // lowers the index to 1, the second passes, and the increment restores 2, so a
                    // redo at the end changes nothing. From historyIndex 0, both checks pass and
                    // the index becomes 1.
                    if (this.historyIndex + 1 >= this.pathList.size()) {
                        --this.historyIndex;
                    }

                    if (this.historyIndex + 1 >= this.pathList.size()) {
                        return;
                    }

                    ++this.historyIndex;
                    this.drawEraseOverlay(canvas, null);
                }
            }
        }

        // 如果当前模式为ADJUST
        if (this.mode == EditMode.ADJUST) {
            this.drawMeshOutline(canvas, this.anchorIndexArray, this.meshArray, this.anchorPaint);

            // 绘制每个锚点的圆形标记
            while(pointer < this.anchorIndexArray.length - 1) {
                // Each anchor gets a filled green circle of anchorRadius, the same radius
                // findAnchorAt uses for hits.
                canvas.drawCircle(this.meshArray[this.anchorIndexArray[pointer]], this.meshArray[this.anchorIndexArray[pointer + 1]], this.anchorRadius, this.anchorPaint);
                pointer += 2;
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent eventArg) {
        // In ADJUST mode, a drag that starts on an anchor bends the mesh and refits the parent; a
        // gesture that starts anywhere else is declined.
        if (this.mode == EditMode.ADJUST) {
            switch (eventArg.getAction()) {
                // getAction() is compared unmasked, so a second finger's pointer actions match no
                // case.
                case MotionEvent.ACTION_DOWN:
                    this.lastTouchX = eventArg.getX();
                    this.lastTouchY = eventArg.getY();
                    this.touchedAnchorIndex = this.findAnchorAt(this.meshArray, this.anchorIndexArray, this.anchorRadius, this.lastTouchX, this.lastTouchY);
                    if (this.touchedAnchorIndex == -1) {
                        this.meshDirty = false;
                        // Returning false on ACTION_DOWN declines the gesture, so this view
                        // receives no MOVE or UP events for it.
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    this.lastTouchX = eventArg.getX();
                    this.lastTouchY = eventArg.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The parent must be a RelativeLayout whose layout params are
                    // FrameLayout.LayoutParams; both casts throw otherwise.
                    RelativeLayout layout = (RelativeLayout)this.getParent();
                    float currentTouchX = eventArg.getX();
                    float currentTouchY = eventArg.getY();
                    float[] mappedTouch = new float[]{currentTouchX - this.lastTouchX, currentTouchY - this.lastTouchY};
                    // mapVectors applies only the scale and rotation of the view's matrix, not its
                    // translation, to the finger's delta since the last point.
                    this.getMatrix().mapVectors(mappedTouch);
                    this.mappedTouchX = mappedTouch[0];
                    this.mappedTouchY = mappedTouch[1];
                    if (this.touchedAnchorIndex != -1) {
                        this.meshChanged = true;
                        this.meshDirty = true;
                        if (this.maskBitmap != null) {
                            // The mask mesh moves only when a mask exists, since tempMeshArray
                            // only shapes the mask.
                            this.dragTempMeshPoints(this.touchedAnchorIndex, this.mappedTouchX, this.mappedTouchY, this.gridCols, this.gridRows);
                        }

                        this.dragMeshPoints(this.touchedAnchorIndex, this.mappedTouchX, this.mappedTouchY, this.gridCols, this.gridRows);
                        // After the drag the layout is fitted to the mesh: its size becomes the
                        // bounds plus a margin on each side, and the mesh is shifted so its left
                        // and top edges sit back at meshMargin. Example: bounds.left = -20 with a
                        // margin of 10 gives shift_x = 30, moving every vertex 30 px right.
                        RectF bounds = this.computeBounds(this.meshArray);
                        int newWidth = (int)(bounds.width() + 2.0F * this.meshMargin);
                        int newHeight = (int)(bounds.height() + 2.0F * this.meshMargin);
                        float shift_x = this.meshMargin - bounds.left;
                        float shift_y = this.meshMargin - bounds.top;
                        this.translateMesh(shift_x, shift_y);
                        this.translateTempMesh(shift_x, shift_y);
                        // One flag per axis records whether the mesh had to be shifted; it decides
                        // below which way the size change is split and whether lastTouch advances.
                        float margin_x = shift_x != 0.0F ? 1.0F : 0.0F;
                        float margin_y = shift_y != 0.0F ? 1.0F : 0.0F;
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)layout.getLayoutParams();
                        params.width = newWidth;
                        params.height = newHeight;
                        layout.setLayoutParams(params);
                        // getWidth still reports the old size, because setLayoutParams only
                        // requests a layout, so this is the growth in pixels.
                        int deltaWidth = newWidth - layout.getWidth();
                        int deltaHeight = newHeight - layout.getHeight();
                        // Half the growth when the mesh was not shifted, and that minus the full
                        // growth when it was: growing by 40 px gives +20 without a shift and -20
                        // with one.
                        float extra_x = (float)deltaWidth * 1.0F / 2.0F - (float)deltaWidth * margin_x;
                        float extra_y = (float)deltaHeight * 1.0F / 2.0F - (float)deltaHeight * margin_y;
                        // The margin arguments equal the shift just applied to the mesh, and
                        // shiftGroup subtracts them from the group's position.
                        this.shiftGroup(layout, extra_x, extra_y, this.meshMargin - bounds.left, this.meshMargin - bounds.top);
                        layout.invalidate();
                        this.invalidate();
                        // On an axis where the mesh was shifted, lastTouch keeps its old value, so
                        // the next delta is measured from the earlier point.
                        if (margin_x == 0.0F) {
                            this.lastTouchX = eventArg.getX();
                        }

                        if (margin_y == 0.0F) {
                            this.lastTouchY = eventArg.getY();
                        }
                    }
            }
        } else if (this.mode == EditMode.ERASE) {
            // Coordinates are truncated to whole pixels before they go into the path.
            float[] touchCoords = new float[]{eventArg.getX(), eventArg.getY()};
            int x = (int)touchCoords[0];
            int y = (int)touchCoords[1];

            switch (eventArg.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Starts a fresh path; the previous one was copied into pathList on its
                    // ACTION_UP.
                    this.isStrokeActive = true;
                    this.eraserPaint.setStrokeWidth((float)DensityUtil.dpToPx(this.getContext(), this.brushSize));
                    this.currentPath = new Path();
                    this.currentPath.moveTo((float)x, (float)y);
                    this.showCursorAt((float)x, (float)y, false);
                    this.invalidate();
                    if (this.snapshot != null) {
                        // The magnifier needs a snapshot, and one exists only after a first ERASE
                        // draw, so the earliest touch may get no magnifier.
                        this.drawMagnifier((float)x, (float)y, eventArg.getRawX(), eventArg.getRawY(), true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    this.currentPath.lineTo((float)x, (float)y);
                    this.showCursorAt((float)x, (float)y, true);
                    this.invalidate();
                    // Inserted right after the applied strokes, ahead of any undone ones, which
                    // discardRedoPaths then removes; a copy is stored because currentPath is reset
                    // just below.
                    this.pathList.add(this.historyIndex + 1, new Path(this.currentPath));
                    this.strokeWidths.add(this.historyIndex + 1, this.brushSize);
                    this.currentPath.reset();
                    ++this.historyIndex;
                    this.isStrokeActive = false;
                    this.discardRedoPaths();
                    if (this.snapshot != null) {
                        this.drawMagnifier((float)x, (float)y, eventArg.getRawX(), eventArg.getRawY(), false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.currentPath.lineTo((float)x, (float)y);
                    this.showCursorAt((float)x, (float)y, false);
                    this.invalidate();
                    if (this.snapshot != null) {
                        this.drawMagnifier((float)x, (float)y, eventArg.getRawX(), eventArg.getRawY(), true);
                    }
                    break;
                default:
                    // Any other action, such as a cancel or a second pointer, is declined and
                    // leaves isStrokeActive unchanged.
                    return false;
            }
        } else if (this.mode == EditMode.NOTHING) {
            // Forgets any anchor held over from an earlier ADJUST gesture.
            this.touchedAnchorIndex = -1;
            return false;
        }

        // ADJUST, the handled ERASE actions and PREVIEW all consume the event.
        return true;
    }

    /**
     * Only flags the request; it takes effect on the next onDraw in ERASE mode and stays pending
     * while the view is in another mode.
     */
    public void requestRedo() {
        this.redoPending = true;
        this.invalidate();
    }

    /**
     * Shows the new size as a full ring at the view centre; the eraser paint's width is read again
     * at each ACTION_DOWN.
     */
    public void setBrushSize(int bs) {
        this.brushSize = bs;
        this.showCursorAt((float)(this.getWidth() / 2), (float)(this.getHeight() / 2), false);
    }

    /**
     * With adjust true, commits the strokes and enters ADJUST; otherwise it commits, always
     * rebaking an existing mask, and enters NOTHING. Either way meshDirty is cleared, so the mask
     * is not rewarped until the next change.
     */
    public void setEditMode(boolean adjust) {
        this.meshDirty = false;
        int gridCols = this.gridCols;
        int gridRows = this.gridRows;
        int rectWidth = (int)((float)this.getWidth() - 2.0F * this.meshMargin);
        int rectHeight = (int)((float)this.getHeight() - 2.0F * this.meshMargin);
        float minX = this.meshMargin;
        float minY = this.meshMargin;
        // The temp mesh returns to the undistorted grid over the inset rectangle, which matches
        // the crop from warpCroppedMask, so the next warp starts from the identity.
        this.tempMeshArray = this.buildMeshGrid(gridCols, gridRows, rectWidth, rectHeight, minX, minY);
        if (adjust) {
            this.commitAndClear(true);
            this.mode = EditMode.ADJUST;
        } else {
            this.commitAndClear(false);
            this.mode = EditMode.NOTHING;
        }

        this.invalidate();
    }

    /**
     * Tints the image with one color given to every vertex; any earlier filter is dropped so it
     * does not combine with the tint.
     */
    public void setImageColor(int color) {
        this.imageColor = color;
        this.meshPaint.setColorFilter(null);
        // With the default grid this holds 33·33·2 = 2178 entries, above the 1089 per-vertex
        // colors drawBitmapMesh reads.
        int arraySize = (this.gridCols + 1) * (this.gridRows + 1) * 2;
        int[] colorArray = new int[arraySize];
        for(int i = 0; i < arraySize; ++i) {
            colorArray[i] = this.imageColor;
        }
        this.vertexColors = colorArray;
        this.invalidate();
    }

    /**
     * Drops the vertex colors so the hue filter from HueFilters alone colors the image.
     */
    public void setImageHueColor(int colorFromPicker) {
        this.vertexColors = null;
        this.meshPaint.setColorFilter(HueFilters.createHueFilter(colorFromPicker));
        this.invalidate();
    }

    /**
     * Takes effect on the next draw through the image paint.
     */
    public void setImageOpacity(int alpha) {
        this.imageAlpha = alpha;
        this.invalidate();
    }

    /**
     * Switches between ADJUST and ERASE. History is always empty in ADJUST, since every way into
     * it commits, so leaving after a drag only copies the warped mask into a fresh bitmap and
     * drops the cached crop, so the next warp starts from that bitmap.
     */
    public void toggleMode() {
        this.meshDirty = false;
        int gridCols = this.gridCols;
        int gridRows = this.gridRows;
        int rectWidth = (int)((float)this.getWidth() - 2.0F * this.meshMargin);
        int rectHeight = (int)((float)this.getHeight() - 2.0F * this.meshMargin);
        float minX = this.meshMargin;
        float minY = this.meshMargin;
        // Reset as in setEditMode, so the next mask warp starts undistorted from a new crop.
        this.tempMeshArray = this.buildMeshGrid(gridCols, gridRows, rectWidth, rectHeight, minX, minY);
        if (this.mode == EditMode.ADJUST) {
            if (this.maskBitmap != null && this.meshChanged) {
                this.maskBitmap = this.mergeStrokes(this.maskBitmap, true);
                this.croppedBitmap = null;
            }

            this.mode = EditMode.ERASE;
        } else {
            // Entering ADJUST from any other mode first bakes the applied strokes into the mask
            // and empties the history.
            this.commitAndClear(true);
            this.mode = EditMode.ADJUST;
        }

        this.invalidate();
    }

    /**
     * Sets the image and its size; the mesh is built from image_width and image_height only on the
     * first call, since initMesh skips an existing mesh.
     */
    public void setImageSource(Bitmap b, int image_width, int image_height, boolean colorFilter) {
        this.colorFilterEnabled = colorFilter;
        this.imageWidth = image_width;
        this.imageHeight = image_height;
        this.sourceBitmap = b;
        // The margin is truncated to int here, while the rest of the class uses the float margin.
        this.initMesh(image_width, image_height, (int)this.meshMargin, (int)this.meshMargin);
    }

    /**
     * With isOpen, the ring shrinks from cursorRadius to 0 over 1000 ms and the cursor hides when
     * the animation ends. Otherwise it stays at full radius. Each call first stops the previous
     * shrink, so its end cannot hide the new cursor.
     */
    public void showCursorAt(float x, float y, boolean isOpen) {
        if (this.cursorAnimator != null) {
            this.cursorAnimator.cancel();
        }
        // Recomputed on each call, so a new brush size changes the ring.
        this.cursorRadius = DensityUtil.dpToPx(this.getContext(), this.brushSize) / 2;
        this.cursorX = x;
        this.cursorY = y;
        this.isAnimating = isOpen;
        // Must follow cancel(): cancelling a ValueAnimator also calls onAnimationEnd, which sets
        // showCursor to false.
        this.showCursor = true;
        if (isOpen) {
            ValueAnimator animator = ValueAnimator.ofInt(this.cursorRadius, 0);
            this.cursorAnimator = animator;
            animator.setDuration(1000L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // onDraw reads this value while isAnimating is true.
                    MeshEditView.this.animRadius = (Integer)animation.getAnimatedValue();
                    MeshEditView.this.invalidate();
                }
            });
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                    // Ends the shrink by hiding the ring.
                    MeshEditView.this.showCursor = false;
                    MeshEditView.this.invalidate();
                }

                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

        this.invalidate();
    }

    /**
     * Only flags the request for the next ERASE draw, in the same way as requestRedo.
     */
    public void requestUndo() {
        this.undoPending = true;
        this.invalidate();
    }


    public int[] getAnchorIndexArray() {
        return this.anchorIndexArray;
    }

    public float getAnchorRadius() {
        return this.anchorRadius;
    }

    public Bitmap getMaskBitmap() {
        return this.maskBitmap;
    }

    public float[] getMeshArray() {
        return this.meshArray;
    }

    public float getMeshMargin() {
        return this.meshMargin;
    }

    public float getScaleFactor() {
        return this.scaleFactor;
    }

    public float[] getTempMeshArray() {
        return this.tempMeshArray;
    }

    public void setAnchorIndexArray(int[] anchorIndexArray) {
        if (anchorIndexArray != null) {
            // A copy is kept, so later changes to the caller's array do not move the anchors; null
            // is ignored.
            this.anchorIndexArray = Arrays.copyOf(anchorIndexArray, anchorIndexArray.length);
        }
    }

    public void setAnchorRadius(float anchorRadius) {
        this.anchorRadius = anchorRadius;
    }

    public void setUserCropBitmap(Bitmap bmp) {
        this.userCropBitmap = bmp;
    }

    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
    }

    public void setMeshArray(float[] meshArray) {
        if (meshArray != null) {
            // Copied like the anchor array; null keeps the current mesh.
            this.meshArray = Arrays.copyOf(meshArray, meshArray.length);
        }
    }

    public void setMeshMargin(float meshMargin) {
        this.meshMargin = meshMargin;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setShaderView(ShaderView shaderView) {
        this.shaderView = shaderView;
    }

    public void setTempMeshArray(float[] tempMeshArray) {
        // Stored without a copy, so the caller's array and this view share the vertex positions.
        this.tempMeshArray = tempMeshArray;
    }

    /**
     * Shows a ring at the view centre that shrinks to nothing over one second.
     */
    public void pulseCursor() {
        this.showCursorAt((float)(this.getWidth() / 2), (float)(this.getHeight() / 2), true);
    }
}
