package cyralin.statusdownloader.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import cyralin.statusdownloader.SDApp;
import cyralin.statusdownloader.StatusPaths;
import cyralin.statusdownloader.helper.FileDeletedEvent;
import cyralin.statusdownloader.helper.ImageSavedEvent;
import cyralin.statusdownloader.helper.MediaChangedEvent;
import cyralin.statusdownloader.helper.VideoDeletedEvent;
import cyralin.statusdownloader.helper.VideoSavedEvent;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

/**
 * Lists, copies and deletes status media. It uses WhatsApp's status folder, WhatsApp Business's
 * status folder and a folder named after app_name under external storage.
 */
public class StatusFileManager {
	/**
	 * These paths are computed once, when the class loads. storageRoot ends in "/", so a folder
	 * name can be appended directly.
	 */
	public static String storageRoot = Environment.getExternalStorageDirectory().toString() + "/";
	public static String statusFolder = Environment.getExternalStorageDirectory().toString() + StatusPaths.statusDir;
	public static String businessStatusFolder = Environment.getExternalStorageDirectory().toString() + StatusPaths.businessStatusDir;

	private Context appContext;

	public StatusFileManager(Context appContext) {
		this.appContext = appContext;
	}

	private void addImageToGallery(String filePath) {
		ContentValues values = new ContentValues();

		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
		values.put(MediaStore.MediaColumns.DATA, filePath);

		appContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * A file without duration metadata makes Long.parseLong throw. The caller's catch then skips
	 * the gallery entry and the toast.
	 */
	private void addVideoToGallery(String filePath) throws IOException {

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		long timeInMilliSec;
		try {
			retriever.setDataSource(appContext, Uri.fromFile(new File(filePath)));
			String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			timeInMilliSec = Long.parseLong(time);
		} finally {
			retriever.release();
		}

		ContentValues values = new ContentValues();

		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "video/*");
		values.put(MediaStore.Audio.Media.DURATION, timeInMilliSec);
		values.put(MediaStore.MediaColumns.DATA, filePath);

		appContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * tDir must end with a separator, because the target path is tDir + fName. Every exception is
	 * only logged; the result tells whether the file stands copied in tDir.
	 */
	private boolean copyFile(Context context, String src, String fName, String tDir, MediaType type) {
		boolean copied = false;
		try {
			File dirPath = new File(tDir);

			if (!dirPath.exists()) {
				dirPath.mkdirs();
			}

			// A file that is its own target is left as it is: opening the output would empty it.
			if (new File(src).getCanonicalPath().equals(new File(tDir + fName).getCanonicalPath())) return true;

			try (InputStream in = new FileInputStream(src);
				 OutputStream out = new FileOutputStream(tDir + fName)) {
				byte[] buf = new byte[1024];
				int len;

				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}

				out.flush();
			}
			copied = true;

			// The events are posted after the copy finishes but before the gallery insert.
			// Listeners can see the new file even if the insert then fails.
			SDApp.eventBus.post(new MediaChangedEvent());
			SDApp.eventBus.post((type == MediaType.IMAGE) ? new ImageSavedEvent() : new VideoSavedEvent());

			if (type == MediaType.IMAGE) {
				addImageToGallery(tDir + fName);
			} else {
				addVideoToGallery(tDir + fName);
			}

			showToast(context.getString((type == MediaType.IMAGE) ?
					R.string.image_saved_to_gallery : R.string.video_saved_to_gallery));

		} catch (FileNotFoundException ex) {
			Log.e("DataManager", ex.getMessage());
		} catch (Exception e) {
			Log.e("DataManager", e.getMessage());
		}
		return copied;
	}

	private void scanMedia(String path) {
		try {
			MediaScannerConnection.scanFile(appContext, new String[]{path}, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins both folders, newest first. listFiles returns null for a missing or unreadable folder,
	 * so that folder adds nothing.
	 */
	private ArrayList<File> listAllStatuses() {
		ArrayList<File> allFiles = new ArrayList<>();

		File statusDir = new File(statusFolder);
		File businessStatusDir = new File(businessStatusFolder);

		if (statusDir.exists() && statusDir.listFiles() != null) {
			allFiles.addAll(new ArrayList<File>(Arrays.asList(statusDir.listFiles())));
		}

		if (businessStatusDir.exists() && businessStatusDir.listFiles() != null) {
			allFiles.addAll(new ArrayList(Arrays.asList(businessStatusDir.listFiles())));
		}

		if (allFiles.size() > 0)
			Collections.sort(allFiles, new Comparator<File>() {
				public int compare(File f1, File f2) {
					// Sorts by descending lastModified. For example, f1 at 1000 and f2 at 2000
					// give k = -1000, so f1 goes after f2.
					long k = f1.lastModified() - f2.lastModified();
					if (k < 0) {
						return 1;
					} else if (k == 0) {
						return 0;
					} else {
						return -1;
					}
				}
			});
		else
			allFiles = new ArrayList<>();

		return allFiles;
	}

	/**
	 * Integer division rounds down: 1023 bytes give 0 and 2047 bytes give 1, so files under 1 KB
	 * count as empty.
	 */
	private int fileSizeKb(File file) {
		//returns the size in kb
		return Integer.parseInt(String.valueOf(file.length() / 1024));
	}

	/**
	 * content Uris ask the resolver. Any other Uri is looked up by extension. An unknown type
	 * becomes "", so callers can call toLowerCase without a null check.
	 */
	private String getMimeType(Uri uri) {
		String mimeType = null;

		if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
			ContentResolver cr = appContext.getContentResolver();

			mimeType = cr.getType(uri);
		} else {
			String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
					.toString());

			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					fileExtension.toLowerCase());
		}

		if (mimeType == null) {
			mimeType = "";
		}

		return mimeType;
	}

	private void requestRatingIfDue() {
		if (SDApp.getInstance().getHelper().getRatePrompt().shouldShow()) {
			SDApp.getInstance().getHelper().getRatePrompt().show();
		}
	}

	private void showToast(String message) {
		Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Delete status file
	 *
	 * @param fName filename to delete
	 * @param type  media type of the file
	 */
	public void deleteStatus(String fName, MediaType type) {
		// Only the app folder is searched. A file with the same name in the status folder is never
		// touched.
		File file = new File(storageRoot + appContext.getString(R.string.app_name) + "/", fName);

		// A missing file returns without events, toast or a counter increase.
		if (file.exists()) {
			scanMedia(file.getAbsoluteFile().getPath());
			// A file that stays (a read-only folder) posts no events, toast or count.
			if (!file.delete()) return;

			SDApp.eventBus.post(new MediaChangedEvent());
			SDApp.eventBus.post((type == MediaType.IMAGE) ? new FileDeletedEvent() : new VideoDeletedEvent());

			showToast(appContext.getString((type == MediaType.IMAGE) ? R.string.image_deleted : R.string.video_deleted));

			// Each delete adds one to the action count that decides whether the rating prompt is
			// shown.
			SDApp.getInstance().getPrefs().putInt("in_app_actions_count",
					SDApp.instance.getPrefs().getInt("in_app_actions_count", 0) + 1);

			if (SDApp.getInstance().getHelper().shouldShowFor(SDApp.getInstance().getPrefs().getInt("in_app_actions_count", 0))) {
				requestRatingIfDue();
			}
		}
	}

	/**
	 * List all image files in both status directories
	 *
	 * @return an arraylist of WhatsApp status image files
	 **/
	public ArrayList<File> listImages() {
		//listing all the images from whatsapp status

		ArrayList<File> fileList = listAllStatuses();

		ArrayList<File> finalImageList = new ArrayList<File>();

		for (int i = 0; i < fileList.size(); i++) {
			if (isImageFile(fileList.get(i).getPath())) {
				finalImageList.add(fileList.get(i));
			} else {
				continue;
			}
		}

		return finalImageList;
	}

	/**
	 * Returns an index into listAppImages. A name that is not found returns 0, the same as the
	 * first image.
	 */
	public int findImageIndex(String fName) {
		ArrayList<File> fileList = this.listAppImages();

		for (int i = 0; i < fileList.size(); i++) {
			if (fName.equals(fileList.get(i).getName())) {
				return i;
			} else {
				continue;
			}
		}

		return 0;
	}

	/**
	 * Returns an index into listAppVideos. A name that is not found returns 0, the same as the
	 * first video.
	 */
	public int findVideoIndex(String fName) {
		ArrayList<File> fileList = this.listAppVideos();

		for (int i = 0; i < fileList.size(); i++) {
			if (fName.equals(fileList.get(i).getName())) {
				return i;
			} else {
				continue;
			}
		}

		return 0;
	}

	/**
	 * List the image files and the non-empty video files in the app folder, newest first.
	 *
	 * @param context context to use
	 * @return an arraylist of image and video files in the app folder
	 **/
	public ArrayList<File> listAppFolder(Context context) {
		// Files that are neither images nor videos of at least 1 KB are left out, and so are
		// directories.
		File dir = new File(storageRoot + context.getString(R.string.app_name));
		ArrayList<File> finalImageList;

		//creates the directory in case it doesn't exist.
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File[] dirFiles = dir.listFiles();
		ArrayList<File> fileList = dirFiles != null ? new ArrayList<File>(Arrays.asList(dirFiles)) : new ArrayList<File>();
		finalImageList = new ArrayList<File>();

		for (int i = 0; i < fileList.size(); i++) {
			// Check if the file is image
			if (isImageFile(fileList.get(i).getPath())) {
				finalImageList.add(fileList.get(i));
			} else {
				// Check if it is video and is not 0kb
				if (fileList.get(i).isFile()) {
					if (this.getMimeType(Uri.fromFile(fileList.get(i))).toLowerCase().contains("video") &&
							this.fileSizeKb(fileList.get(i)) > 0) {
						finalImageList.add(fileList.get(i));
					} else {
						continue;
					}
				}
			}
		}

		Collections.sort(finalImageList, new Comparator<File>() {
			// The parameters are swapped, but the result is still newest first. For example, f2 at
			// 1000 and f1 at 2000 give k = 1000, so f2 goes after f1.
			public int compare(File f2, File f1) {
				long k = f1.lastModified() - f2.lastModified();
				if (k > 0) {
					return 1;
				} else if (k == 0) {
					return 0;
				} else {
					return -1;
				}
			}
		});

		return finalImageList;
	}

	public ArrayList<File> listAppImages() {
		ArrayList<File> finalImageList = new ArrayList<File>();
		// Decodes each file's bounds again, although listAppFolder already checked it.
		ArrayList<File> imageList = this.listAppFolder(appContext);

		for (int i = 0; i < imageList.size(); i++) {
			// Check if the file is image
			if (isImageFile(imageList.get(i).getPath())) {
				finalImageList.add(imageList.get(i));
			} else {
				continue;
			}
		}

		return finalImageList;
	}

	/**
	 * list all the existing video files from app folder
	 *
	 * @return an arraylist of video files in the app folder
	 **/
	public ArrayList<File> listAppVideos() {
		ArrayList<File> finalVideoList = new ArrayList<File>();
		// listAppFolder only returns images and videos, so every non-image left here is a video of
		// at least 1 KB.
		ArrayList<File> videoList = this.listAppFolder(appContext);

		for (int i = 0; i < videoList.size(); i++) {
			if (!isImageFile(videoList.get(i).getPath())) {
				finalVideoList.add(videoList.get(i));
			} else {
				continue;
			}
		}

		return finalVideoList;
	}

	/**
	 * list all the existing video files from both status folders
	 *
	 * @return an arraylist of whatsapp status video files
	 **/
	public ArrayList<File> listAllVideos() {
		// Uses the same video test as listAppFolder: a video MIME type and a size of at least 1
		// KB.
		ArrayList<File> fileList = listAllStatuses();

		ArrayList<File> finalVideoList = new ArrayList<File>();

		for (int i = 0; i < fileList.size(); i++) {
			if (!isImageFile(fileList.get(i).getPath())) {
				if (fileList.get(i).isFile()) {
					if (this.getMimeType(Uri.fromFile(fileList.get(i))).toLowerCase().contains("video") &&
							this.fileSizeKb(fileList.get(i)) > 0) {
						finalVideoList.add(fileList.get(i));
					}
				}
			} else {
				continue;
			}
		}

		return finalVideoList;
	}

	public boolean isImageFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		// BitmapFactory 的 decode* 方法都會試圖分配內存，因此要避免經常發生 OOM(Out Of Memory)，
		// 甚至崩潰的情況，善用 BitmapFactory.Options 的 inJustDecodeBounds 屬性，
		// 當 inJustDecodeBounds = true 的時候，BitmapFactory 的 decode* 方法不回去分配內存，
		// 所以透過 BitmapFactory 的 decode* 方法返回的 bitmap 值為 null，但會返回該圖片的尺寸。
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, options);

		// Only a read size counts: data BitmapFactory cannot read leaves -1, and a folder or a
		// missing file, which it cannot open, leaves the default 0.
		return options.outWidth > 0 && options.outHeight > 0;
	}

	/**
	 * Checks if the given file name exists in the app folder
	 *
	 * @param fName filename to check for
	 * @return true if it exists or false if it doesn't exist
	 **/
	public boolean isSaved(String fName) {
		// Matches by name only. Any file in the app folder with this name counts as saved.
		File file = new File(storageRoot, appContext.getString(R.string.app_name) + "/" + fName);

		return file.exists();
	}

	public void saveFile(Context context, String fileName, MediaType type, String filePath) {
		File appFolder = new File(storageRoot, context.getString(R.string.app_name));

		if (!appFolder.exists()) {
			appFolder.mkdirs();
		}

		// A failed copy is only logged, and the action count below stays as it is.
		if (!copyFile(context, filePath, fileName, storageRoot + context.getString(R.string.app_name) + "/", type)) return;

		SDApp.getInstance().getPrefs().putInt("in_app_actions_count",
				SDApp.instance.getPrefs().getInt("in_app_actions_count", 0) + 1);

		if (SDApp.getInstance().getHelper().shouldShowFor(SDApp.getInstance().getPrefs().getInt("in_app_actions_count", 0))) {
			requestRatingIfDue();
		}
	}

	/**
	 * IMAGE picks the image events, toasts and gallery table. Every other value takes the video
	 * path.
	 */
	public enum MediaType {IMAGE, VIDEO}
}
