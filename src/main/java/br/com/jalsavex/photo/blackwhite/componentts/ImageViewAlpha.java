/*
 * Draws a stored bitmap scaled to fit and centered inside the view, and can write that same bitmap
 * to a JPEG file. The two-argument setImageBitmap stores the bitmap that both onDraw and
 * saveToFile read, plus an effect value that getCurrentEffect hands back unchanged.
 */
package br.com.jalsavex.photo.blackwhite.componentts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import br.com.jalsavex.util.filters.EFFECT;

import java.io.File;
import java.io.FileOutputStream;

public class ImageViewAlpha extends ImageView {

	/**
	 * Null until the two-argument setImageBitmap is called; onDraw then draws nothing, and
	 * saveToFile fails on it.
	 */
	private Bitmap imageBitmap = null;
	private Paint defaultPaint = new Paint();
	private EFFECT currentEffect;
	
	public ImageViewAlpha(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageViewAlpha(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewAlpha(Context context) {
		super(context);
	}

	
	
	public EFFECT getCurrentEffect(){
		return this.currentEffect;
	}

	/**
	 * Only stores the values. Nothing here requests a redraw, so onDraw picks them up on the
	 * view's next draw.
	 */
	public void setImageBitmap(Bitmap bitmap, EFFECT currentEffect){
		this.imageBitmap = bitmap;
		this.currentEffect = currentEffect;
	}
	
	public void saveToFile(String filePath)  throws Exception{
		// Copies the bitmap at its own size into an ARGB_8888 bitmap, then writes it as JPEG at
		// quality 100. The stream is closed even if compress throws.
		Bitmap easyBmp = Bitmap.createBitmap(imageBitmap.getWidth(),imageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		 Canvas c = new Canvas(easyBmp);
		 Matrix m = new Matrix();
		 c.drawBitmap(imageBitmap, m, defaultPaint);
		 try (FileOutputStream out = new FileOutputStream(new File(filePath))) {
			 easyBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		 }
	}

	
	
	/**
	 * super.onDraw is not called, so only imageBitmap is drawn. The scale is the smaller of the
	 * two axis ratios: a 2000x1000 bitmap on a 1000x1000 canvas gives s = 0.5, a 1000x500 image,
	 * dx = 0 and dy = 250.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		System.out.println("ImageViewAlpha.onDraw imageBitmap : " + this.imageBitmap);
		if (this.imageBitmap == null) {
			System.out.println("ImageViewAlpha.onDraw CANVAS SEM IMAGEM");
		} else {
			
		    float imageWidth = this.imageBitmap.getWidth();
		    float canvasWidth = canvas.getWidth();		    
		    float imageHeight = this.imageBitmap.getHeight();

		    // Calculate the scale to fit the image within the canvas
		    float sx = canvasWidth / imageWidth;
		    float sy = canvas.getHeight() / imageHeight;
		    float s = Math.min(sx, sy);

		    // Calculate the offsets to center the image
		    float dx = (canvas.getWidth() - s * imageWidth) / 2;
		    float dy = (canvas.getHeight() - s * imageHeight) / 2;

		    // Create the matrix that will be used for the transformation
		    Matrix m = new Matrix();
		    m.postScale(s, s);
		    m.postTranslate(dx, dy);

		    // And finally draw the bitmap
		    canvas.drawBitmap(this.imageBitmap, m, defaultPaint);
		    
		  }
		
	}
	
}
