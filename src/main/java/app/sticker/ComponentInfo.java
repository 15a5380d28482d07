/*
 * Mutable holder of a sticker's saved fields with plain getters and setters. Several setters under
 * a second name write the same field as the main setter, so whichever is called last wins. A few
 * fields have setters but no getter, so what is written to them cannot be read back through this
 * class.
 */
package app.sticker;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Saved state of one StickerView: written by TattooActivity.addSticker and
 * StickerView.getComponentInfo, read back by StickerView.loadComponentInfo. Where the two writers
 * use two names for one value, both names write the same field.
 */
public class ComponentInfo {
    /**
     * Stored as float; setPosX and setPosY widen their int argument, which is exact for magnitudes
     * up to 16,777,216, so setPosX(5) stores 5.0f.
     */
    private float x;
    private float y;
    private int width;
    private int height;
    /** Asset name of the art ("" for a bitmap sticker); addSticker passes it as the text. */
    private String resId = "";
    private Bitmap bitmap;
    private int color;
    private Uri imageUri;
    /**
     * Defaults to 255, the top of the usual 0 to 255 alpha range, until setOpacity or setAlpha
     * changes it.
     */
    private int opacity = 255;
    /** "white" or "colored"; addSticker passes it as the tag. */
    private String colorType = "colored";
    private float rotation;
    private float rotationY;
    private int offsetX;
    private int offsetY;
    private int extraIndex;
    private int extraFlag;
    private int hueProg = 1;
    /**
     * The arrays are kept by reference: a caller that edits an array after passing it in also
     * changes what this object holds.
     */
    private float[] meshArray;
    private int[] anchorIndexArray;
    /**
     * Defaults to 1, so an object whose scale was never set reads back as unscaled.
     */
    private float scaleFactor = 1.0f;
    private float meshMargin;
    /**
     * setMaskBitmap and setTextureBitmap both write this field, so a texture and a mask cannot be
     * kept at the same time.
     */
    private Bitmap maskBitmap;
    private float[] tempMeshArray;
    private int tag;
    private String type;
    private String filePath;
    private String coordinates = "0,0";
    private String lockStatus;
    private String extraText = "";

    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
    public void setPosX(int x) { this.x = x; }

    public float getY() { return y; }
    public void setY(float y) { this.y = y; }
    public void setPosY(int y) { this.y = y; }

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }

    public String getResId() { return resId; }
    public void setResId(String resId) { this.resId = resId; }
    /**
     * getText and getResId read the same field, so a text and an asset name cannot both be kept.
     */
    public String getText() { return resId; }
    public void setText(String text) { this.resId = text; }

    public Bitmap getBitmap() { return bitmap; }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }

    public Uri getImageUri() { return imageUri; }
    public void setImageUri(Uri imageUri) { this.imageUri = imageUri; }

    public int getOpacity() { return opacity; }
    public void setOpacity(int opacity) { this.opacity = opacity; }
    public void setAlpha(int alpha) { this.opacity = alpha; }

    public String getColorType() { return colorType; }
    public void setColorType(String colorType) { this.colorType = colorType; }
    /**
     * Writes colorType, not the int tag field; overload resolution goes by the argument type, so
     * setTag("white") changes colorType while setTag(3) changes tag.
     */
    public void setTag(String tag) { this.colorType = tag; }

    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }

    public float getRotationY() { return rotationY; }
    public void setRotationY(float rotationY) { this.rotationY = rotationY; }

    public void setOffsetX(int offsetX) { this.offsetX = offsetX; }
    public void setOffsetY(int offsetY) { this.offsetY = offsetY; }
    public void setExtraIndex(int extraIndex) { this.extraIndex = extraIndex; }
    public void setExtraFlag(int extraFlag) { this.extraFlag = extraFlag; }

    public int getHueProg() { return hueProg; }
    public void setHueProg(int hueProg) { this.hueProg = hueProg; }
    public void setHue(int hue) { this.hueProg = hue; }

    public float[] getMeshArray() { return meshArray; }
    public void setMeshArray(float[] meshArray) { this.meshArray = meshArray; }

    public int[] getAnchorIndexArray() { return anchorIndexArray; }
    public void setAnchorIndexArray(int[] anchorIndexArray) { this.anchorIndexArray = anchorIndexArray; }

    public float getScaleFactor() { return scaleFactor; }
    public void setScaleFactor(float scaleFactor) { this.scaleFactor = scaleFactor; }
    public void setScale(float scale) { this.scaleFactor = scale; }

    public float getMeshMargin() { return meshMargin; }
    public void setMeshMargin(float meshMargin) { this.meshMargin = meshMargin; }
    /**
     * setBorderStroke writes meshMargin, so a border stroke reads back through getMeshMargin.
     */
    public void setBorderStroke(float borderStroke) { this.meshMargin = borderStroke; }

    public Bitmap getMaskBitmap() { return maskBitmap; }
    public void setMaskBitmap(Bitmap maskBitmap) { this.maskBitmap = maskBitmap; }
    public void setTextureBitmap(Bitmap textureBitmap) { this.maskBitmap = textureBitmap; }

    public float[] getTempMeshArray() { return tempMeshArray; }
    public void setTempMeshArray(float[] tempMeshArray) { this.tempMeshArray = tempMeshArray; }

    public void setTag(int tag) { this.tag = tag; }
    public void setType(String type) { this.type = type; }
    public void setFilePath(String filePath) { this.filePath = filePath; }

    public String getCoordinates() { return coordinates; }
    public void setCoordinates(String coordinates) { this.coordinates = coordinates; }

    public String getLockStatus() { return lockStatus; }
    public void setLockStatus(String lockStatus) { this.lockStatus = lockStatus; }

    /**
     * Like the offsets, extra index and flag, int tag, type and file path, extraText has a setter
     * but no getter here.
     */
    public void setExtraText(String extraText) { this.extraText = extraText; }
}
