/*
 * Feeds a ListView with one row per FileWrapper held by a SafeWrapper, choosing each row's icon by
 * the selectedView category ("Photos", "Videos", "Musics" or "Files") and its background by the
 * wrapper's select flag. Photo and video rows show cached thumbnails from a ThumbnailCreator
 * thread. On a cache miss the adapter gives it every file name and a Handler that calls
 * notifyDataSetChanged, so rows redraw once thumbnails exist. A tap opens the file in another app
 * when selectedMode is 0 and otherwise toggles selection. A long press toggles selection and
 * messages SafeActivity.callback.
 */
package john.safehide.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import john.safehide.R;
import john.safehide.SafeActivity;
import john.safehide.util.ThumbnailCreator;

public class SafeAdapter extends BaseAdapter {
	ThumbnailCreator thumbnailCreator;
	String selectedView = "";
	LayoutInflater inflater;
	Context context;
	SafeWrapper safeWrapper;
	/**
	 * 0 makes a tap open the file; any other value makes a tap toggle the row's selection.
	 */
	int selectedMode = 0;

	public SafeAdapter(Context context, SafeWrapper safeWrapper, ListView listview, String selectedView,int selectedMode) {
		this.context = context;
		this.safeWrapper = safeWrapper;
		this.selectedView = selectedView;
		this.selectedMode = selectedMode;
		inflater = LayoutInflater.from(listview.getContext());
		// The field has no initializer, so this is always true and each adapter builds its own
		// creator thread.
		if (thumbnailCreator == null) {
			thumbnailCreator = new ThumbnailCreator(52, 52, this.context);
		}
	}

	@Override
	public int getCount() {
		return safeWrapper.getFileWrappers().size();
	}

	@Override
	public Object getItem(int position) {
		// Items are never looked up through getItem or getItemId; listeners find their row through
		// the view id set in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.fileName = (TextView) convertView.findViewById(R.id.fileName);
				holder.fileIcon = (ImageButton) convertView.findViewById(R.id.fileIcon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (selectedView.equals("Photos") || selectedView.equals("Videos")) {
				File file = new File(safeWrapper.getFilePath() + "/" + safeWrapper.getFileWrappers().get(position).getFileName());
				// Empty or missing files, for which length is 0, get no thumbnail request.
				if (file.length() != 0) {
					final Bitmap bit = thumbnailCreator.getCachedBitmap(file.getPath());
					if(bit == null){
						// refresh the list once the thumbnails have been created
						Handler handle = new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								notifyDataSetChanged();
								return true;
							}
						});
						// Each miss queues the whole list of names, in the same order as the
						// wrappers, not only this row's file.
						thumbnailCreator.createNewThumbnail(genarateList(safeWrapper.getFileWrappers()), safeWrapper.getFilePath(), handle);
						// A Thread may be started only once, so start is skipped while it is
						// already running.
						if (!thumbnailCreator.isAlive())
							thumbnailCreator.start();
					} else {
						holder.fileIcon.setImageBitmap(bit);
					}
				}
			} else if (selectedView.equals("Musics")) {
				holder.fileIcon.setImageResource(R.drawable.musics);
			} else if (selectedView.equals("Files")) {
				File file = new File(safeWrapper.getFilePath() + "/" + safeWrapper.getFileWrappers().get(position).getFileName());
				String mPath = file.getAbsolutePath();
				// For example, "/x/report.docx" gives ".docx" and the word icon, while a name
				// without a dot gives "" and no icon is set; matching is case-sensitive, so ".PDF"
				// matches nothing.
				int dotIndex = mPath.lastIndexOf(".");
				String mExt = dotIndex >= 0 ? mPath.substring(dotIndex, mPath.length()) : ""; // extension name
				if (mExt.equals(".doc") || mExt.equals(".docx")) {
					// word
					holder.fileIcon.setImageResource(R.drawable.docu);
					 
				} else if (mExt.equals(".xls") || mExt.equals(".xlsx")) {
					// excel
					holder.fileIcon.setImageResource(R.drawable.excel);
					 
				} else if (mExt.equals(".zip") || mExt.equals(".rar")) {
					// zip
					holder.fileIcon.setImageResource(R.drawable.rar);

				} else if (mExt.equals(".ppt") || mExt.equals(".pptx")) {
					// ppt
					holder.fileIcon.setImageResource(R.drawable.power);
				 
				} else if (mExt.equals(".txt")) {
					// txt file
					holder.fileIcon.setImageResource(R.drawable.text);
					 
				} else if (mExt.equals(".pdf")) {
					// pdf file
					holder.fileIcon.setImageResource(R.drawable.pdf);
				 
				} else if (mExt.equals(".apk")) {
	                String filePath = file.getAbsolutePath();
	                PackageInfo packageInfo = context.getPackageManager()
	                        .getPackageArchiveInfo(filePath,
	                                PackageManager.GET_ACTIVITIES);
	                if (packageInfo != null) {
	                    ApplicationInfo appInfo = packageInfo.applicationInfo;
	                    // loadIcon reads the icon from the archive only when sourceDir and
	                    // publicSourceDir point at the apk path.
	                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	                        appInfo.sourceDir = filePath;
	                        appInfo.publicSourceDir = filePath;
	                    }
	                    Drawable drawable = appInfo.loadIcon(context.getPackageManager());
	                    holder.fileIcon.setImageDrawable(drawable);
	                }
				}
			}
			// The name is written only when it is non-null and non-empty.
			if (safeWrapper.getFileWrappers() != null && safeWrapper.getFileWrappers().get(position).getFileName() != null && !safeWrapper.getFileWrappers().get(position).getFileName().equals("")) {
				holder.fileName.setText(safeWrapper.getFileWrappers().get(position).getFileName());
			}
			// The row position is stored as the view id so that both listeners can find the
			// wrapper that was bound last.
			convertView.setId(position);
			if (!safeWrapper.getFileWrappers().get(position).isSelect()) {
				convertView.setBackgroundResource(R.drawable.list_unselect);
			} else {
				convertView.setBackgroundResource(R.drawable.list_select);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (selectedMode == 0) {
						// The flag is cleared before control leaves for an external viewer.
						SafeActivity.isSafePassed = false;
						//open the file, start the new activity
						File file = new File(safeWrapper.getFilePath() + "/" + safeWrapper.getFileWrappers().get(id).getFileName());
						if (selectedView.equals("Photos")) {
							Intent picture = new Intent();
							picture.setAction(Intent.ACTION_VIEW);
							// NEW_TASK lets startActivity work even when context is not an
							// Activity.
							picture.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							picture.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "image/*");
							context.startActivity(picture);
							
						} else if (selectedView.equals("Musics")) {
							Intent music = new Intent(Intent.ACTION_VIEW);
							music.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							music.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "audio/*");
							context.startActivity(music);
						} else if (selectedView.equals("Videos")) {
							Intent video = new Intent(Intent.ACTION_VIEW);
							video.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							video.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "video/*");
							context.startActivity(video);
						} else if (selectedView.equals("Files")) {
							Uri uri = Uri.fromFile(file);
							// The MIME type comes from the extension; an unknown extension gives a
							// null type.
							String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
							String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
							Intent pdf = new Intent(Intent.ACTION_VIEW);
							pdf.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							pdf.setDataAndType(uri, mimetype);
							context.startActivity(pdf);
						}
					} else {
						// change the state
						safeWrapper.getFileWrappers().get(id).setSelect(!safeWrapper.getFileWrappers().get(id).isSelect());
						// Redraws rows so the background follows the toggled flag.
						notifyDataSetChanged();
					}
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					try {
						int id = v.getId();
						safeWrapper.getFileWrappers().get(id).setSelect(!safeWrapper.getFileWrappers().get(id).isSelect());
						// Instead of refreshing the adapter itself, a long press sends empty
						// message 0 to SafeActivity.callback.
						new Handler(SafeActivity.callback).sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
			});
			return convertView;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return convertView;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	static class ViewHolder {
		TextView fileName;
		ImageButton fileIcon;
	}
	/**
	 * Names keep the wrappers' order, so index i in the result matches wrapper i.
	 */
	private ArrayList<String> genarateList(ArrayList<FileWrapper> filewrappers) {
		ArrayList<String> returnList = new ArrayList<String>();
		for(int i=0;i<filewrappers.size();i++){
			returnList.add(filewrappers.get(i).getFileName());
		}
		return returnList;	
	}
}
