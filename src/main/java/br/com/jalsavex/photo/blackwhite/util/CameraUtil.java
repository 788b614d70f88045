package br.com.jalsavex.photo.blackwhite.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import br.com.jalsavex.photo.blackwhite.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stateless helpers for loading, rotating, saving and sharing images; the file names come from the
 * prefix below plus a timestamp.
 */
public class CameraUtil {

	public static final String final_folder = "BlackWhite";
	private static final String prefix = "BlackWhite_";

	/**
	 * Retorna o path de uma imagem a partir do content:// de sua uri
	 * 
	 * @param cr
	 *            ContentResolver
	 * @param uri
	 *            Uri do arquivo
	 * @return
	 */
	public String getPicturePath(ContentResolver cr, Uri uri) {
		String imgPath = null;
		String imgDecodableString = null;
		if (uri != null) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Recuperando em que posição esta a coluna MediaStore.Images.Media.DATA
			Cursor cursor = cr.query(uri, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			imgDecodableString = cursor.getString(columnIndex);
			imgPath = imgDecodableString;
			cursor.close();
		}
		return imgPath;
	}

	/**
	 * Extrari um Bitmap de uma view, cortado a partir de coordenadas
	 * 
	 * @param v
	 *            View
	 * @param x_dp
	 *            Esquerda
	 * @param y_dp
	 *            Top
	 * @param width_dp
	 *            Largura
	 * @param height_dp
	 *            Altura
	 * @return Bitmap
	 */
	public Bitmap viewToBitmap(View v, int x_dp, int y_dp, final int width_dp,
			int height_dp) {
		// The values are used as pixels as given, with no density conversion.
		int x = x_dp;
		int y = y_dp;
		int width = width_dp;
		int height = height_dp;
		Bitmap result = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		v.setDrawingCacheEnabled(true);
		Bitmap b = v.getDrawingCache();
		Canvas c = new Canvas(result);
		// Drawing at (-x, -y) moves the region that starts at (x, y) to the origin of the result;
		// any part outside the view stays transparent.
		c.drawBitmap(b, -x, -y, null);
		v.setDrawingCacheEnabled(false);

		return result;
	}

	/**
	 * Extrari um Bitmap de uma view
	 * 
	 * @param v
	 *            View
	 * @return Bitmap
	 */
	public Bitmap viewToBitmap(View v) {
		// The view must already be laid out: a zero width or height makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(b);
		v.draw(c);
		return b;
	}

	/**
	 * Salva uma view como jpg
	 * 
	 * @param v
	 *            View
	 * @param fileName
	 *            Nome do arquivo
	 * @throws Exception
	 */
	public void saveView(View v, String fileName) throws Exception {
		Bitmap b = viewToBitmap(v);
		saveBitmap(b, fileName);
	}

	/**
	 * Salva um bitmap como jpg
	 * 
	 * @param b
	 *            Bitmap
	 * @param fileName
	 *            Nome do arquivo
	 * @throws Exception
	 */
	public void saveBitmap(Bitmap b, String fileName) throws Exception {
		FileOutputStream out = null;
		out = new FileOutputStream(fileName);
		// Quality 100 gives the largest JPEG and the least compression loss.
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
	}

	/**
	 * Recupera o nome da pasta das figuras finais. Cria a pasta se nao existe
	 * 
	 * @return Caminho
	 */
	public String getFinalPathFolder() {
		// getGalleryFolder runs first and creates the parent, so mkdir only has to create this
		// last level.
		File retorno = new File(getGalleryFolder() + "/" + final_folder + "/");
		if (retorno.exists() == false) {
			retorno.mkdir();
		}
		return retorno.toString();
	}

	/**
	 * Retorna o path da galeria publica
	 * 
	 * @return
	 */
	public String getGalleryFolder() {

		File sdcard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (sdcard.exists() == false) {
			sdcard.mkdir();
		}

		String path = sdcard.toString();
		return path;

	}

	public class InformacaoApp {
		public static final String WHATSAPP = "com.whatsapp";
		public static final String FACEBOOK = "com.facebook.katana";
		public static final String GOOGLEPLUS = "com.google.android.apps.plus";
		public static final String INSTAGRAM = "com.instagram.android";
		public static final String TWITTER = "com.twitter.android";

		public String appPackage;
		public String sourceName;
		public String appName;
	}

	/**
	 * Adds at most one entry from entrada. It prefers the first one whose label contains busca
	 * (case-sensitive) and otherwise takes the first entry. An empty list adds nothing.
	 */
	private void addCustom(List<InformacaoApp> destino, List<InformacaoApp> entrada, String busca) {
		if (entrada.size() > 0) {
			boolean achou = false;
			for (InformacaoApp iapp : entrada) {
				if (iapp.sourceName != null) {
					if (iapp.sourceName.contains(busca)) {
						achou = true;
						System.out.println("CameraUtil.addCustom() encontrou o termo : " + busca);
						destino.add(iapp);
						break;
					}
				}
			}

			if (achou == false) {
				System.out.println("CameraUtil.addCustom() adicionando o primeiro app existente");
				destino.add(entrada.get(0));
			}
		}
	}

	/**
	 * Retorna a lista de aplicativos para compartilhamento
	 * 
	 * @param context
	 * @return
	 */
	public List<InformacaoApp> getAppsCompartilhar(Context context) {
		// The result holds at most one app per network, in the fixed order Google+, Twitter,
		// Facebook, Instagram, WhatsApp, whatever order the resolver returns. Apps from other
		// packages are left out.
		List<InformacaoApp> ls = new ArrayList<InformacaoApp>();
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("image/jpeg");

		PackageManager p = context.getPackageManager();
		List<ResolveInfo> resList = p.queryIntentActivities(shareIntent, 0);

		List<InformacaoApp> ls_googleplus = new ArrayList<InformacaoApp>();
		List<InformacaoApp> ls_twitter = new ArrayList<InformacaoApp>();
		List<InformacaoApp> ls_facebook = new ArrayList<InformacaoApp>();
		List<InformacaoApp> ls_instagram = new ArrayList<InformacaoApp>();
		List<InformacaoApp> ls_whatsapp = new ArrayList<InformacaoApp>();

		for (ResolveInfo resolveInfo : resList) {
			if (resolveInfo.activityInfo != null) {
				if (resolveInfo.activityInfo.packageName != null) {
					InformacaoApp ia = new InformacaoApp();
					// The label picks which of several activities from the same package is kept,
					// by matching the search terms passed to addCustom.
					ia.sourceName = (String) resolveInfo.loadLabel(p);
					ia.appPackage = resolveInfo.activityInfo.packageName;
					if (ia.appPackage.equals(InformacaoApp.GOOGLEPLUS)) {
						ia.appName = context.getString(R.string.share_googleplus_skip);
						ls_googleplus.add(ia);
					} else if (ia.appPackage.equals(InformacaoApp.TWITTER)) {
						ia.appName = context.getString(R.string.share_twitter_skip);
						ls_twitter.add(ia);
					} else if (ia.appPackage.equals(InformacaoApp.INSTAGRAM)) {
						ia.appName = context.getString(R.string.share_instagram_skip);
						ls_instagram.add(ia);
					} else if (ia.appPackage.equals(InformacaoApp.WHATSAPP)) {
						ia.appName = context.getString(R.string.share_whatsapp_skip);
						ls_whatsapp.add(ia);
					} else if (ia.appPackage.equals(InformacaoApp.FACEBOOK)) {
						ia.appName = context.getString(R.string.share_facebook_skip);
						ls_facebook.add(ia);
					}
				}
			}
		}

		// adiciona o primeiro de cada lista
		addCustom(ls, ls_googleplus, "Google");
		addCustom(ls, ls_twitter, "Tweet");
		addCustom(ls, ls_facebook, "Facebook");
		addCustom(ls, ls_instagram, "Instagram");
		addCustom(ls, ls_whatsapp, "Whats");

		return ls;
	}

	/**
	 * Notifica a galeria para exibir aquele arquivo
	 * 
	 * @param ctx
	 * @param fileTemp
	 */
	public void notifyGallery(Context ctx, File fileTemp) {

		// Asks the media scanner to index the file so it shows up in the gallery.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(fileTemp);
		mediaScanIntent.setData(contentUri);
		ctx.sendBroadcast(mediaScanIntent);
	}

	/**
	 * Gera um nome unico de arquivo
	 * 
	 * @return
	 */
	public String generateName() {
		// The name has millisecond resolution, so two calls in the same millisecond return the
		// same name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS");
		String strDate = sdf.format(new Date());
		return prefix + strDate;
	}

	/**
	 * Gera um nome unico de arquivo
	 * 
	 * @return
	 */
	public String generateFileName() {
		return generateName() + ".jpg";
	}

	/**
	 * Retorna um arquivo unico para salvar a imagem
	 * 
	 * @return
	 */
	public File generateFile() {
		String fileName = generateFileName();
		// The file goes straight into the Pictures folder, not the final_folder subfolder. Nothing
		// is created on disk here.
		String filePath = getGalleryFolder() + "/" + fileName;

		File fileTemp = new File(filePath);
		return fileTemp;
	}

	public Bitmap rotate(Bitmap in, int angle) {

		int w = in.getWidth();
		int h = in.getHeight();

		Matrix mat = new Matrix();
		mat.postRotate(angle);
		// filter=true smooths the result. With a 90 or 270 angle, width and height come out
		// swapped.
		return Bitmap.createBitmap(in, 0, 0, w, h, mat, true);
	}

	public int getOrientation(Context context, Uri uri) {
		int rotate = -1;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

		// -1 means the provider gave no single row; callers treat any value <= 0 as "do not
		// rotate".
		if (cursor.getCount() != 1) {
			cursor.close();
			return -1;
		}

		cursor.moveToFirst();
		rotate = cursor.getInt(0);
		cursor.close();

		return rotate;
	}

	public Bitmap getCorrectlyOrientedImage(Context context, Uri photoUri, float max_largura, float max_altura) throws IOException {
		InputStream is = context.getContentResolver().openInputStream(photoUri);

		BitmapFactory.Options dbo = new BitmapFactory.Options();
		// Pega a imagem apenas para capturar resolucao
		dbo.inJustDecodeBounds = true;
		// This pass only reads the size. It consumes the stream, which is why the image is opened
		// again below.
		BitmapFactory.decodeStream(is, null, dbo);
		is.close();

		int orientation = getOrientation(context, photoUri);
		int img_w = dbo.outWidth;
		int img_h = dbo.outHeight;
		// The width and height are swapped so that the limits apply to the image as it will be
		// displayed after rotation.
		if (orientation == 90 || orientation == 270) {
			img_w = dbo.outHeight;
			img_h = dbo.outWidth;
		}

		InputStream is2 = context.getContentResolver().openInputStream(photoUri);

		// calcula numero redimensionado
		Bitmap srcBitmap = null;
		if (img_w > max_largura || img_h > max_altura) {
			float divide_dimensao = 1;

			float divide_largura = 1;
			if (img_w > max_largura) {
				divide_largura = img_w / max_largura;
			}

			float divide_altura = 1;
			if (img_h > max_altura) {
				divide_altura = img_h / max_altura;
			}
			divide_dimensao = Math.max(divide_largura, divide_altura);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The cast truncates. Example: 4000x3000 at 90 degrees becomes 3000x4000; with limits
			// 1080x1920 the ratios are 2.78 and 2.08, the max is 2.78 and inSampleSize is 2.
			options.inSampleSize = (int) divide_dimensao;
			srcBitmap = BitmapFactory.decodeStream(is2, null, options);
		} else {
			srcBitmap = BitmapFactory.decodeStream(is2);
		}
		is2.close();

		// This also skips the -1 that getOrientation returns when the orientation is unknown.
		if (orientation > 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);

			srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
		}
		return srcBitmap;
	}

	private int calculateSampleSize(float src_w, float src_h, float dest_w, float dest_h, int rotate) {
		System.out.println("CameraUtil.calculateSampleSize() orientation : " + rotate);

		float wRate = src_w > dest_w ? src_w / dest_w : 1;
		float hRate = src_h > dest_h ? src_h / dest_h : 1;

		System.out.println("CameraUtil.calculateSampleSize() wRate : " + wRate + " ; hRate : " + hRate);
		// Rounds to the nearest whole number instead of rounding up. Example: 4000x3000 into
		// 1080x1920 gives 3.70 and 1.56, so the sample size is 4. BitmapFactory may lower it to a
		// power of two.
		int i = Math.round(Math.max(wRate, hRate));

		return i;
	}

	/**
	 * Faz o load de uma imagem para memoria RAM a partir da uri puxado do ContentResolver
	 * 
	 * @param cr
	 *            ContentResolver
	 * @param ptrImg
	 *            Uri da imagem a ser carregada em memoria
	 * @param targetWidth
	 *            Largura da imagem a ser comprimida
	 * @param targetHeight
	 *            Altura da imagem a ser comprimida
	 * @return Bitmap
	 * @throws IOException
	 *             Erro caso nao encontre o arquivo
	 * @throws FileNotFoundException
	 */
	public Bitmap loadStream(ContentResolver cr, Uri ptrImg, float targetWidth, float targetHeight, BitmapReference resultadoCompressao) throws IOException,
			FileNotFoundException {

		InputStream istr = cr.openInputStream(ptrImg);

		// Descobre as dimensoes originais da imagem

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(istr, null, options);
		float originalWidth = options.outWidth;
		float originalHeight = options.outHeight;

		// Reports the size of the source image before any sampling.
		if (resultadoCompressao != null) {
			resultadoCompressao.setWidth((int) originalWidth);
			resultadoCompressao.setHeight((int) originalHeight);
		}

		// Calcula relacao de aspecto
		float widthRatio = 1;
		if (originalWidth > targetWidth) {
			widthRatio = originalWidth / targetWidth;
		}

		float heightRatio = 1;
		if (originalHeight > targetHeight) {
			heightRatio = originalHeight / targetHeight;
		}

		// Calcula a imagem comprimida final
		double scaledFactor = Math.max(widthRatio, heightRatio);

		// Define o bitmap
		int rotate = getFileOrientation(cr, ptrImg);

		BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inJustDecodeBounds = false;
		// The sizes are compared in stored orientation, even when rotate is 90 or 270.
		options2.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, targetWidth, targetHeight, rotate);

		System.out.println("CameraUtil.loadStream() tamanho do bitmap original : " + originalWidth + " x " + originalHeight + " ; target = " + targetWidth + "x"
				+ targetHeight + " ; scaleFactor = " + scaledFactor + " : rotate : " + rotate + " ; inSampleSize : " + options2.inSampleSize);

		// volta ao inicio do stream; se nao suportar, reabre
		try {
			// The bounds pass already read the stream. If it cannot be reset, the uri is opened
			// again so the second decode starts at byte 0.
			istr.reset();
		} catch (IOException e) {
			istr.close();
			istr = cr.openInputStream(ptrImg);
			e.printStackTrace();
		}

		Bitmap b = BitmapFactory.decodeStream(istr, null, options2);
		istr.close();

		System.out.println("CameraUtil.loadStream image rotate : " + rotate);
		if (rotate != 0) {
			Bitmap rotbitmap = rotate(b, rotate);
			// The unrotated copy is freed at once so that two full bitmaps are held as briefly as
			// possible.
			b.recycle();
			b = null;
			System.gc();

			b = rotbitmap;
		}

		return b;
	}

	/**
	 * Faz o load de uma imagem como stream de bytes
	 * 
	 * @param path
	 *            Path da imagem
	 * @param istr
	 *            Stream de bytes da imagem
	 * @param targetWidth
	 *            Largura para comprimir
	 * @param targetHeight
	 *            Altura para comprimir
	 * @return Bitmap comprimido
	 * @throws IOException
	 */
	public Bitmap loadScaledDrawable(String path, InputStream istr, float targetWidth, float targetHeight) throws IOException {

		// Descobre as dimensoes originais da imagem

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(istr, null, options);

		// Calcula relacao de aspecto
		float originalWidth = options.outWidth;
		float widthRatio = 1;
		if (originalWidth > targetWidth) {
			widthRatio = originalWidth / targetWidth;
		}

		float heightRatio = 1;
		if (options.outHeight > targetHeight) {
			heightRatio = options.outHeight / targetHeight;
		}

		// Calcula a imagem comprimida final
		double scaledFactor = Math.max(widthRatio, heightRatio);
		options.inJustDecodeBounds = false;

		// Rounding up means the result is never larger than the target. Example: 3000x2000 into
		// 1000x1000 gives ratios 3.0 and 2.0, so the sample size is 3.
		options.inSampleSize = (int) Math.ceil(scaledFactor);
		options.inPurgeable = true;

		// volta ao inicio do stream; se nao suportar, reabre o arquivo
		try {
			// On failure the stream is reopened from path, so path must be readable as a plain
			// file.
			istr.reset();
		} catch (IOException e) {
			istr.close();
			istr = new BufferedInputStream(new FileInputStream(path));
			System.out.println("CameraUtil.loadScaledDrawable() recuperando istr");
		}

		Bitmap b = BitmapFactory.decodeStream(istr, null, options);
		istr.close();
		return b;
	}

	/**
	 * Faz o load de uma imagem na pasta assets
	 * 
	 * @param r
	 *            Objeto Resources
	 * @param c
	 *            Context
	 * @param filePath
	 *            Nome do arquivo em assets
	 * @param targetWidth
	 *            Largura para comprimir
	 * @param targetHeight
	 *            Altura para comprimir
	 * @return Bitmap
	 * @throws IOException
	 */
	public Bitmap loadScaledAssetDrawable(Resources r, Context c, String filePath, float targetWidth, float targetHeight) throws IOException {

		InputStream istr = r.getAssets().open(filePath);
		// The asset name is also passed as the path for reopening the stream.
		return loadScaledDrawable(filePath, istr, targetWidth, targetHeight);
	}

	/**
	 * Faz o load de uma imagem
	 * 
	 * @param c
	 *            Context
	 * @param filePath
	 *            Path do arquivo
	 * @param targetWidth
	 *            Largura para comprimir
	 * @param targetHeight
	 *            Altura para comprimir
	 * @return Bitmap
	 * @throws IOException
	 */
	public Bitmap loadScaledFileDrawable(Context c, String filePath, float targetWidth, float targetHeight) throws IOException {
		InputStream istr = new BufferedInputStream(new FileInputStream(filePath));
		return loadScaledDrawable(filePath, istr, targetWidth, targetHeight);
	}

	/**
	 * Faz o load de uma imagem pelo ID
	 *
	 * @param r
	 *            Objeto Resources
	 * @param id
	 *            ID da imagem
	 * @param targetWidth
	 *            Largura para comprimir
	 * @param targetHeight
	 *            Altura para comprimir
	 * @return Bitmap
	 */
	public Bitmap loadScaledDrawable(Resources r, int id, float targetWidth, float targetHeight) {
		// Descobre as dimensoes originais da imagem

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// In bounds-only mode this returns null and only fills outWidth/outHeight.
		Bitmap b = BitmapFactory.decodeResource(r, id, options);

		// Calcula relacao de aspecto
		double scaledFactor = Math.min(options.outWidth / targetWidth, options.outHeight / targetHeight);

		// Define o bitmap
		options.inJustDecodeBounds = false;

		options.inSampleSize = (int) Math.ceil(scaledFactor);
		options.inPurgeable = true;

		b = BitmapFactory.decodeResource(r, id, options);
		return b;
	}

	private Bitmap loadBitmap(String path, float widthRequested, float heightRequested, boolean keepAspectRatio, BitmapReference resultadoCompressao) {
		System.out.println("CameraUtil.loadBitmap() bitmap solicitado : " + widthRequested + " x " + heightRequested);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		Bitmap b = BitmapFactory.decodeFile(path, options);

		float originalWidth = options.outWidth;
		float originalHeight = options.outHeight;
		if (resultadoCompressao != null) {
			resultadoCompressao.setWidth((int) originalWidth);
			resultadoCompressao.setHeight((int) originalHeight);
		}

		float widthScale = 1;
		float heightScale = 1;
		if (originalWidth > widthRequested) {
			widthScale = originalWidth / widthRequested;
		}

		if (originalHeight > heightRequested) {
			heightScale = originalHeight / heightRequested;
		}

		// Calcula a imagem comprimida final
		double scaledFactor = keepAspectRatio ? Math.min(widthScale, heightScale) : Math.max(widthScale, heightScale);
		System.out.println("CameraUtil.loadBitmap() arquivo original: " + originalWidth + " x " + originalHeight + "   escala largura : " + widthScale
				+ " escala altura : " + heightScale + " scaleFator : " + scaledFactor);

		options.inJustDecodeBounds = false;
		options.inSampleSize = (int) Math.ceil(scaledFactor);
		return BitmapFactory.decodeFile(path, options);
	}

	public String getFilePathFromContentUri(Uri selectedVideoUri, ContentResolver contentResolver) {
		String filePath;
		String[] filePathColumn = { MediaStore.MediaColumns.DATA };

		Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);

		cursor.moveToFirst();

		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		filePath = cursor.getString(columnIndex);
		cursor.close();
		return filePath;
	}

	/**
	 * Returns 0 on any failure, on a null cursor or on an empty result, so callers never rotate in
	 * those cases.
	 */
	public int getFileOrientation(ContentResolver cr, Uri contentUri) {
		int rotate = 0;
		try {
			Cursor cursor = cr.query(contentUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				rotate = cursor.getInt(0);
				cursor.close();

			} else {
				if (cursor != null) {
					cursor.close();
				}
				return 0;
			}

		} catch (RuntimeException e) {
			e.printStackTrace();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

		return rotate;
	}

	private int getFileOrientation(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// EXIF values 6, 3 and 8 map to 90, 180 and 270 degrees. 1, a missing tag and mirrored
			// values all give 0.
			int rotationParam = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			if (rotationParam == 6) {
				return 90;
			} else if (rotationParam == 3) {
				return 180;
			} else if (rotationParam == 8) {
				return 270;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

		return 0;
	}

	/**
	 * Faz o load de uma imagem limitando seu tamanho para a tela do celular
	 * 
	 * @param path
	 *            Path do arquivo
	 * @param width
	 *            Largura
	 * @param height
	 *            Altura
	 * @return Bitmap
	 */
	public Bitmap loadSample(String path, int width, int height, BitmapReference resultadoCompressao) {
		System.out.println("CameraUtil.loadSample() solicitacao " + width + "x" + height);

		Bitmap b = null;

		int rotate = getFileOrientation(path);
		System.out.println("CameraUtil.loadSample image rotate : " + rotate);

		// Decoding happens before rotation, so the requested width and height are swapped to match
		// the stored pixels.
		if (rotate == 90 || rotate == 270) {
			b = loadBitmap(path, height, width, false, resultadoCompressao);
		} else {
			b = loadBitmap(path, width, height, false, resultadoCompressao);
		}

		// b is null if the file cannot be decoded, and this line then throws.
		System.out.println("CameraUtil.loadSample() retorno v2 : " + b.getWidth() + " x " + b.getHeight());

		if (rotate != 0) {
			Bitmap rotbitmap = rotate(b, rotate);
			b.recycle();
			b = null;
			System.gc();

			b = rotbitmap;
		}

		return b;
	}

	/**
	 * Salva o conteudo de um array de bytes para um arquivo
	 * 
	 * @param fileTemp
	 *            Destino do arquivo
	 * @param buffer
	 *            Array de bytes
	 * @throws Exception
	 */
	public void savePicture(File fileTemp, byte[] buffer) throws Exception {
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileTemp));
		bos.write(buffer);
		bos.close();
		System.gc();
	}

	/**
	 * Rotaciona e salva a imagem
	 * 
	 * @param fileTemp
	 *            Destino do arquivo
	 * @param buffer
	 *            Array de bytes
	 * @throws Exception
	 */
	public void rotateAndSavePicture(File fileTemp, byte[] buffer, int rotation) throws Exception {

		// The whole buffer is decoded at full size, without sampling.
		Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		FileOutputStream fos = new FileOutputStream(fileTemp);

		Matrix mtx = new Matrix();

		// espelha horizontalmente
		mtx.preScale(-1.0f, 1.0f);

		// rotate on Z axis with custom deg.
		mtx.postRotate(rotation);

		// Rotating Bitmap
		Bitmap rotatedBMP = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);

		// JPEG compression at 100%
		rotatedBMP.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		fos.close();
	}

	/**
	 * Clona um bitmap sem problemas de mutabilidade.
	 * 
	 * @param bitmap
	 *            Bitmap
	 * @param useLowQuality
	 *            True para retornar o bitmap em baixa qualidade (Config.RGB_565), e false em alta (Config.ARGB_8888)
	 * @return Cópia do bitmap
	 */
	public static Bitmap cloneBitmap(Bitmap bitmap, boolean useLowQuality) {
		if (useLowQuality) {
			// Both branches return a new mutable copy. RGB_565 uses half the memory but drops the
			// alpha channel.
			Bitmap bitmap2 = bitmap.copy(Bitmap.Config.RGB_565, true);
			return bitmap2;
		} else {
			Bitmap bitmap2 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			return bitmap2;
		}
	}

	/**
	 * Compartilha um arquivo de imagem com a pasta final
	 * 
	 * @param ctx
	 *            Context
	 * @param filePath
	 *            Path do arquivo
	 */
	public void shareJpeg(Context ctx, String filePath) {

		File fileToShare = new File(filePath);
		// The authority must match the FileProvider declared by the app, and the file must be
		// inside one of its configured paths, or getUriForFile throws.
		Uri uri = FileProvider.getUriForFile(ctx, "br.com.jalsavex.photo.blackwhite.provider", fileToShare);

		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		share.setDataAndType(uri, ctx.getContentResolver().getType(uri));
		share.putExtra(Intent.EXTRA_STREAM, uri);
		ctx.startActivity(Intent.createChooser(share, ctx.getString(R.string.share)));
	}

	public void shareByPackage(Context ctx, String packageName, String lastFile) {
		File fileToShare = new File(lastFile);
		Uri uri = FileProvider.getUriForFile(ctx, "br.com.jalsavex.photo.blackwhite.provider", fileToShare);

		Intent shareIntent = new Intent();
		shareIntent.setType("image/jpeg");
		shareIntent.setPackage(packageName);
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.putExtra(Intent.EXTRA_TEXT, "\n#BlackWhiteAPP https://share.example/photo");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// setDataAndType replaces the type set above with the one the provider reports for the
		// uri.
		shareIntent.setDataAndType(uri, ctx.getContentResolver().getType(uri));

		ctx.startActivity(Intent.createChooser(shareIntent, ctx.getString(R.string.share)));
	}

}
