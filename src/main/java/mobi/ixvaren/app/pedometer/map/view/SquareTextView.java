/*
 * A text view that measures itself as a square whose side is its larger dimension. When it draws,
 * it shifts its content by half of the added space, so the text sits centered in the enlarged box.
 */
package mobi.ixvaren.app.pedometer.map.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class SquareTextView extends TextView {
    
    
    public SquareTextView(Context context) {
        super(context);
    }

    
    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    
    public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int offsetY = 0;
    private int offsetX = 0;
    
    @Override
    public void draw(Canvas canvas) {
        // The integer division rounds down. An odd difference, such as 61, shifts the content by
        // 30 and leaves it one pixel off center.
        canvas.translate(offsetX / 2, offsetY / 2);
        super.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);        
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        int max = Math.max(width,height);
        
        // Example: a 100x40 measurement gives max 100, offsetY 60 and offsetX 0, so draw
        // translates the canvas by (0, 30).
        if(width > height){
            
            offsetY = width - height;
            offsetX = 0;
        }else{
            offsetY = 0;
            offsetX = height - width;
        }
        setMeasuredDimension(max,max);
    }
}
