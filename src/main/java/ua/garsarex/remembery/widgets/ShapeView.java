/*
 * An image button that draws a card as a circle, rectangle or one of two hexagons, filling the
 * path with the card color when covered, or with a face color and then the card image when opened.
 * Each onMeasure derives content size and radius from the spec minus the padding kept by
 * setPadding, rebuilds the paints in setPaints, then rebuilds the path in calculatePath, so face
 * color, image resource and padding take effect only at the next measure. onDraw paints the stored
 * path with the paints chosen by the card mode.
 */
package ua.garsarex.remembery.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import androidx.appcompat.widget.AppCompatImageButton;

import ua.garsarex.remembery.R;
import ua.garsarex.remembery.utils.ColorUtils;
import ua.garsarex.remembery.utils.ImageUtils;

public class ShapeView extends AppCompatImageButton {

    /**
     * Shape codes match the ordinals of EnumShape and the order of shapesIndexes; LockedGridView
     * compares against them to choose its offsets.
     */
    public static final int CIRCLE = 0;
    public static final int RECTANGLE = 1;
    public static final int HEXAGON = 2;
    public static final int HEXAGON_A = 3;
    public static final int CIRCLE_ADVENTURE = 4;

    public static int[] shapesIndexes = {
        CIRCLE, RECTANGLE, HEXAGON, HEXAGON_A, CIRCLE_ADVENTURE
    };

    public enum EnumShape {
        CIRCLE, RECTANGLE, HEXAGON, HEXAGON_A, CIRCLE_ADVENTURE;
    }

    /**
     * COVER fills the shape with the card color; OPENED fills it with the face color and draws the
     * image over it.
     */
    public enum EnumCardMode {
        COVER, OPENED
    }

    private EnumCardMode enumCardMode = EnumCardMode.COVER;

    /**
     * Bitmap drawn in OPENED mode; given by the last constructor or built from mResId the first
     * time paints are set with none present.
     */
    public Bitmap scaledBitmap;

    /**
     * Copies of the padding stored by setPadding; calculatePath adds them when centering the
     * shape.
     */
    public int mPaddingLeft = 0;
    public int mPaddingRight = 0;
    public int mPaddingTop = 0;
    public int mPaddingBottom = 0;

    private int mShape = RECTANGLE;
    private int mCardColor;
    private int mCardFaceColor;
    private int mResId;
    private boolean mShadow;

    private int mCornersRounding = 0;

    public String LOG_TAG = "ShapeView";

    private Path mPath;
    private Path hexagonPathInversed;
    private Paint shapePaint;
    private Paint shadowPaint;

    private Paint maskPaint;

    private Paint imagePaint;

    /**
     * Content size; set from imageSize by a constructor and replaced on each onMeasure.
     */
    private int maxWidth;
    private int maxHeight;

    private float width;
    private float height;
    /**
     * Half the content height; the hexagon cases enlarge it by 1.15 while building the path, and
     * onMeasure resets it before each build.
     */
    private float radius;

    public Matrix mMatrix;

    public ShapeView(Context context, EnumCardMode enumCardMode, int cardColor) {
        super(context);
        this.enumCardMode = enumCardMode;
        mCardColor = cardColor;
        init();
    }

    public ShapeView(Context context, EnumCardMode enumCardMode, int shape, int cardColor, int cornersRounding) {
        super(context);
        this.enumCardMode = enumCardMode;
        mShape = shape;
        mCardColor = cardColor;
        mCornersRounding = cornersRounding;
        init();
    }

    public ShapeView(Context context, EnumCardMode enumCardMode, int shape, int cardColor, int cornersRounding, int imageSize, Bitmap bitmap) {
        super(context);
        this.enumCardMode = enumCardMode;
        mShape = shape;
        mCardColor = cardColor;
        mCornersRounding = cornersRounding;
        maxHeight = maxWidth = imageSize;
        scaledBitmap = bitmap;
        init();
    }

    private void calculatePath() {
        // Center of content plus padding: 180 px of content with 10 px padding on each side gives
        // 100.
        float centerX = (width + mPaddingLeft + mPaddingRight) / 2;
        float centerY = (height + mPaddingTop + mPaddingBottom) / 2;
        mPath.reset();
        switch (mShape) {
            case CIRCLE:
                mPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
                mPath.close();
                break;
            case RECTANGLE:
                mPath.moveTo(centerX - width/2, centerY - height/2);
                mPath.lineTo(centerX + width/2, centerY - height/2);
                mPath.lineTo(centerX + width/2, centerY + height/2);
                mPath.lineTo(centerX - width/2, centerY + height/2);
                mPath.close();
                break;
            case HEXAGON:
                // Vertex radius grows by 1.15 and the half-height is sqrt(3)*r/2: height 100 gives
                // r 57.5 and half-height about 49.8, a flat-topped hexagon with points left and
                // right.
                radius *= 1.15f;
                float inversedHeight = (float) (Math.sqrt(3) * radius / 2);
                mPath.moveTo(centerX + radius, centerY);
                mPath.lineTo(centerX + radius/2, centerY - inversedHeight);
                mPath.lineTo(centerX - radius/2, centerY - inversedHeight);
                mPath.lineTo(centerX - radius, centerY);
                mPath.lineTo(centerX - radius/2, centerY + inversedHeight);
                mPath.lineTo(centerX + radius/2, centerY + inversedHeight);
                mPath.close();
                break;
            case HEXAGON_A:
                // Same sizes turned a quarter: points at top and bottom, extent ±57.5 vertically
                // and about ±49.8 horizontally for height 100.
                radius *= 1.15f;
                inversedHeight = (float) (Math.sqrt(3) * radius / 2);
                mPath.moveTo(centerX, centerY + radius);
                mPath.lineTo(centerX - inversedHeight, centerY + radius / 2);
                mPath.lineTo(centerX - inversedHeight, centerY  - radius / 2);
                mPath.lineTo(centerX, centerY  - radius);
                mPath.lineTo(centerX + inversedHeight, centerY - radius / 2);
                mPath.lineTo(centerX + inversedHeight, centerY + radius / 2);
                mPath.close();
                break;
            case CIRCLE_ADVENTURE:
                mPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
                mPath.close();
                break;
        }
        // Schedules a redraw with the new path.
        postInvalidate();
    }

    private void init() {
        mPath = new Path();
    }

    private void setPaints() {
        shapePaint = new Paint();
        // CornerPathEffect rounds each corner of the drawn path by mCornersRounding; 0 leaves
        // corners sharp.
        shapePaint.setPathEffect(new CornerPathEffect(mCornersRounding));
        shapePaint.setAntiAlias(true);
        shapePaint.setColor(mCardColor);

        maskPaint = new Paint();
        maskPaint.setPathEffect(new CornerPathEffect(mCornersRounding));
        maskPaint.setAntiAlias(true);

        switch (enumCardMode) {
            case OPENED:
                maskPaint.setColor(mCardFaceColor);
                if (mResId != 0) {
                    // A bitmap from the constructor is kept; otherwise the resource is rendered at
                    // the content size.
                    if (scaledBitmap == null) {
                        scaledBitmap = ImageUtils.drawableResToBitmap(getContext(), mResId, (int) width, (int) height);
                    }
                    imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
                    imagePaint.setAntiAlias(true);
                    imagePaint.setDither(true);
                    imagePaint.setFilterBitmap(true);
                    BitmapShader shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    // The image lies inside the padding, where the path is.
                    Matrix shift = new Matrix();
                    shift.setTranslate(mPaddingLeft, mPaddingTop);
                    shader.setLocalMatrix(shift);

                    // The placeholder drawable is tinted with the theme background color.
                    if (mResId == R.drawable.no_res) {
                        imagePaint.setColorFilter(new PorterDuffColorFilter(ColorUtils.getColor(getContext(), "backgroundColor"), PorterDuff.Mode.SRC_ATOP));
                    }

                    imagePaint.setShader(shader);
                    imagePaint.setPathEffect(new CornerPathEffect(mCornersRounding));
                    // SRC_ATOP draws the image only onto pixels already present, so it takes the
                    // shape of the mask fill drawn before it.
                    imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                }
                break;
            case COVER:
                break;
        }
        mMatrix = new Matrix();
    }

    public int getCurrentShape() {
        return mShape;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (enumCardMode) {
            case OPENED:
                // Opened mode draws only once imagePaint exists, which setPaints creates only for
                // a nonzero resource; the mask goes first so the image has pixels to land on.
                if (canvas != null && mPath != null && imagePaint != null) {
                    canvas.drawPath(mPath, maskPaint);
                    if (mResId != 0) {
                        canvas.drawPath(mPath, imagePaint);
                    }
                }
                break;
            case COVER:
                if (canvas != null && mPath != null) {
                    canvas.drawPath(mPath, shapePaint );
                }
                break;
        }
        canvas.save();
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Spec size minus padding: a 200x200 spec with 10 px padding per side gives 180x180 and
        // radius 90. Paints and path are rebuilt on every measure.
        maxWidth = MeasureSpec.getSize(widthMeasureSpec) - mPaddingLeft - mPaddingRight;
        maxHeight = MeasureSpec.getSize(heightMeasureSpec) - mPaddingBottom - mPaddingTop;
        width = maxWidth;
        height = maxHeight;
        radius = height / 2;
        setPaints();
        calculatePath();
    }

    public void setImageRes(int imageRes) {
        mResId = imageRes;
    }

    public void setImageRes(int imageRes, int itemNumber) {

        // The preference falls back to the colorful_cards boolean resource when unset.
        SharedPreferences settings = getContext().getSharedPreferences("preferences", 0);
        boolean colorfulCards = settings.getBoolean("colorfulCards", getResources().getBoolean(R.bool.colorful_cards));

        // For item 3 with colorful cards on, the color resource named card_face_color_3 is looked
        // up by name; item 0 or the setting off gives a shade of the theme background color.
        if (itemNumber != 0 && colorfulCards) {
            int currentFace = getResources().getIdentifier("card_face_color_" + itemNumber, "color", getContext().getPackageName());
            mCardFaceColor = getResources().getColor(currentFace);
        } else {
            mCardFaceColor = ColorUtils.getColorShade(ColorUtils.getColor(getContext(), "backgroundColor"));
        }

        // The face color reaches the paints only when setPaints next runs during measure.
        setImageRes(imageRes);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        mPaddingLeft = left;
        mPaddingRight = right;
        mPaddingTop = top;
        mPaddingBottom = bottom;
    }
}
