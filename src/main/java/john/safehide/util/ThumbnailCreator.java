package john.safehide.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Builds width x height thumbnails of photos and videos in the background and keeps them by path
 * (the file's getPath()). Once started it stays alive waiting for more requests, so callers start
 * it only once; it is a daemon thread.
 */
public class ThumbnailCreator extends Thread {

	int width;
	int height;
	Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();
	LinkedBlockingQueue<Job> jobs = new LinkedBlockingQueue<Job>();

	public ThumbnailCreator(int width, int height, Context context) {
		this.width = width;
		this.height = height;
		setDaemon(true);
	}

	public Bitmap getCachedBitmap(String path) {
		return cache.get(path);
	}

	/**
	 * Queues thumbnails for the names (bare file names in dir); the handler gets an empty message
	 * after each new thumbnail.
	 */
	public void createNewThumbnail(ArrayList<String> names, String dir, Handler handler) {
		jobs.add(new Job(new ArrayList<String>(names), dir, handler));
	}

	@Override
	public void run() {
		while (true) {
			Job job;
			try {
				job = jobs.take();
			} catch (InterruptedException e) {
				return;
			}
			for (int i = 0; i < job.names.size(); i++) {
				String path = new File(job.dir, job.names.get(i)).getPath();
				if (cache.containsKey(path))
					continue;
				Bitmap thumbnail = null;
				try {
					thumbnail = createThumbnail(path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// a file that can't be decoded gets no entry
				if (thumbnail != null) {
					cache.put(path, thumbnail);
					job.handler.sendEmptyMessage(0);
				}
			}
		}
	}

	private Bitmap createThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		Bitmap bitmap;
		if (options.outWidth > 0 && options.outHeight > 0) {
			// photo: decoded at the largest power of two reduction still covering width x height
			int sampleSize = 1;
			while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height)
				sampleSize *= 2;
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeFile(path, options);
		} else {
			// not an image: a frame of the video
			bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		}
		if (bitmap == null)
			return null;
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	static class Job {
		ArrayList<String> names;
		String dir;
		Handler handler;

		Job(ArrayList<String> names, String dir, Handler handler) {
			this.names = names;
			this.dir = dir;
			this.handler = handler;
		}
	}
}
