/*
 * Stand-in for the QR scanning library's CaptureActivity (that library is not served). The camera
 * is a device this machine lacks, so the picture comes from a picker instead of the preview; the
 * decoding is real, done by ZXing. The decoded text goes back as the extra "code" with RESULT_OK.
 * A picture without a QR code: a toast, and another picture is asked for. The picker cancelled:
 * it finishes.
 */
package cn.com.bizunited.qrscan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;

public class CaptureActivity extends Activity {

	private static final int REQ_PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			pickImage();
		}
	}

	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQ_PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			finish();
			return;
		}
		String code = decode(data.getData());
		if (code == null) {
			Toast.makeText(this, "未发现二维码，请重新选择图片", Toast.LENGTH_SHORT).show();
			pickImage();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("code", code));
		finish();
	}

	private String decode(Uri uri) {
		try (InputStream is = getContentResolver().openInputStream(uri)) {
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			if (bitmap == null) {
				return null;
			}
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			return new QRCodeReader().decode(image).getText();
		} catch (IOException | ReaderException e) {
			return null;
		}
	}
}
