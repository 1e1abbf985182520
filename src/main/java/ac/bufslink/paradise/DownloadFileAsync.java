/*
 * Fetches the first url given to execute over HttpURLConnection, using the connect and read
 * timeouts from netConst, and writes the body to the file at path through the splash's copyFile. A
 * status other than 200, or an IOException, yields null. On the main thread, onPostExecute turns
 * null into the splash's failedDownload(); otherwise it hands the file to the PostDownload
 * callback.
 */
package ac.bufslink.paradise;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one url into the given file in the background, then hands the file to PostDownload on
 * the main thread. A failed download shows the splash's failedDownload() message instead.
 */
public class DownloadFileAsync extends AsyncTask<String, Integer, File> {

	private static final String TAG = "DownloadFileAsync";

	public interface PostDownload {
		void downloadDone(File file);
	}

	private String path;
	private SplashScreen activity;
	private PostDownload postDownload;

	public DownloadFileAsync(String path, SplashScreen activity, PostDownload postDownload) {
		this.path = path;
		this.activity = activity;
		this.postDownload = postDownload;
	}

	@Override
	protected File doInBackground(String... urls) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(urls[0]).openConnection();
			con.setConnectTimeout(netConst.ConnectTimeout);
			con.setReadTimeout(netConst.ReadTimeout);
			// Only 200 counts, so a redirect or a 206 partial answer also gives null rather than a
			// file.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				con.disconnect();
				return null;
			}
			File file = new File(path);
			// Creates any missing parent folders so that FileOutputStream can open a path under a
			// content folder that does not exist yet.
			file.getParentFile().mkdirs();
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(file);
			activity.copyFile(in, out);
			out.close();
			in.close();
			con.disconnect();
			return file;
		} catch (IOException e) {
			Log.e(TAG, "download failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file) {
		if (file == null) {
			activity.failedDownload();
		} else {
			postDownload.downloadDone(file);
		}
	}
}
