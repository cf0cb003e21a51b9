/*
 * Lists the entries of one folder for the gallery screen, and picks each row's icon by the
 * selectedView category. Photos and Videos get thumbnails, Musics gets a fixed image, Files gets
 * an image by extension or an APK's own icon, and folders get a badge with the count of matching
 * files beneath them. Selection lives in the shared GalleryActivity.selectedFile list: tapping a
 * file row adds or removes its path, and tapping a folder row sets GalleryActivity.dirPath and
 * messages GalleryActivity.callback to move into that folder. Tapping a file's icon opens it in
 * another app by MIME type. Thumbnails come from a ThumbnailCreator thread, which messages a
 * handler to refresh the list.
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

import john.safehide.GalleryActivity;
import john.safehide.R;
import john.safehide.SafeActivity;
import john.safehide.util.ThumbnailCreator;

public class FileViewAdapter extends BaseAdapter {

	Context context;
	ArrayList<String> filePath = new ArrayList<String>();
	LayoutInflater inflater;
	String selectedView;
	String dirPath;
	String[] fileExtn;
	ThumbnailCreator thumbnailCreator;
	/**
	 * Running total shared with countfile. getView resets it to 0 before each folder count,
	 * because countfile adds to it rather than starting from zero.
	 */
	int count = 0;
	
	public FileViewAdapter(Context mContext, ArrayList<String> data, ListView listView,String selectedView,String dirPath,String[] extn)
	{
		this.context = mContext;
		this.filePath = data;
		this.selectedView = selectedView;
		inflater = LayoutInflater.from(listView.getContext());
		this.dirPath = dirPath;
		fileExtn = extn;
		// The thumbnail thread is built once per adapter and is started later, from getView, when
		// it is first needed.
		if (thumbnailCreator == null) 
			thumbnailCreator = new ThumbnailCreator(52,52, context);
	}

	@Override
	public int getCount() 
	{
		return filePath.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Any exception while binding is logged, and the view is returned as far as binding got.
		try
		{
			ViewHolder holder;
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.fileName = (TextView) convertView.findViewById(R.id.fileName);
				holder.fileIcon = (ImageButton) convertView.findViewById(R.id.fileIcon);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			// Each bind sets the name afresh, but the icon only on some branches. A Photos or
			// Videos file with length 0 or no cached bitmap keeps whatever icon the recycled view
			// already had.
			File file = new File(filePath.get(position));
			holder.fileName.setText(file.getName());
			if(file.isDirectory())
			{
				File[] cntfile = file.listFiles();
				count = 0;
				if(cntfile != null)
				{
					count = countfile(cntfile);
					if(count > 0)
					{
						// The count is drawn into a TextView from folder_view and turned into a
						// bitmap so the icon shows the number. A folder with 0 matches, or one
						// whose listing is null, gets the plain folder image.
						View markerView = inflater.inflate(R.layout.folder_view, null);
						TextView textView = (TextView) markerView.findViewById(R.id.folder_count);
						textView.setText(String.valueOf(count));
						holder.fileIcon.setImageBitmap(createDrawableFromView(textView, count));
					}
					else
					{
						holder.fileIcon.setImageResource(R.drawable.open_folder);
					}
				}
				else
				{
					holder.fileIcon.setImageResource(R.drawable.open_folder);
				}
			}
			else
			{
				if(selectedView.equals("Photos") || selectedView.equals("Videos"))
				{
					if(file.length() != 0)
					{
						Bitmap mBitmap = thumbnailCreator.getCachedBitmap(file.getPath());
						if (mBitmap == null)
						{	
							// Refresh the list once the thumbnail thread reports back
							Handler handle = new Handler(new Handler.Callback() 
							{			
								@Override
								public boolean handleMessage(Message msg) 
								{
									FileViewAdapter.this.notifyDataSetChanged();
									return true;
								}
							});
							// Only file names go to the creator, with dirPath passed alongside.
							// Each row that lacks a bitmap calls this again. The handler refreshes
							// the whole list when the thread sends a message, so the rows bind
							// again and read the cache.
							thumbnailCreator.createNewThumbnail(genarateList(filePath), dirPath, handle);
							if(!thumbnailCreator.isAlive())
								thumbnailCreator.start();
						}
						else
						{
							holder.fileIcon.setImageBitmap(mBitmap);
						}
					}
				}
				else if(selectedView.equals("Musics"))
				{
					holder.fileIcon.setImageResource(R.drawable.musics);
				}
				else if(selectedView.equals("Files"))
				{
					String mPath = file.getAbsolutePath();
					// Takes the text from the last dot onward, so "/sdcard/x/report.final.pdf"
					// gives ".pdf". The matches below are case-sensitive, so ".PDF" gets no icon.
					String mExt=mPath.substring(mPath.lastIndexOf("."), mPath.length());
					if(mExt.equals(".doc") || mExt.equals(".docx")) {
						holder.fileIcon.setImageResource(R.drawable.docu);
					} else if(mExt.equals(".xls") || mExt.equals(".xlsx"))
					{
						holder.fileIcon.setImageResource(R.drawable.excel);
					} else if(mExt.equals(".zip") || mExt.equals(".rar"))
					{
						holder.fileIcon.setImageResource(R.drawable.rar);
					} else if(mExt.equals(".ppt") || mExt.equals(".pptx")) 
					{
						holder.fileIcon.setImageResource(R.drawable.power);
					} else if(mExt.equals(".txt"))
					{
						holder.fileIcon.setImageResource(R.drawable.text);
					} else if(mExt.equals(".pdf"))
					{
						holder.fileIcon.setImageResource(R.drawable.pdf);
					}else if(mExt.equals(".apk"))
					{
						String filePath = file.getAbsolutePath();
						PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
						if(packageInfo != null)
						{
							final ApplicationInfo appInfo = packageInfo.applicationInfo;
							// Pointing both source paths at the archive lets loadIcon read the
							// icon from the uninstalled APK file rather than from an installed
							// package.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
							{
		           				 appInfo.sourceDir = filePath;
		           				 appInfo.publicSourceDir = filePath;
							}
							Drawable mAppIcon = appInfo.loadIcon(context.getPackageManager());
							holder.fileIcon.setImageDrawable(mAppIcon);
						}
					}
				}
			}
			// The position is kept as the id of both the row and the icon button, and each click
			// handler uses it to find its path in filePath.
			convertView.setId(position);
			holder.fileIcon.setId(position);
			if(isSelected(filePath.get(position)))
				convertView.setBackgroundResource(R.drawable.list_select);
			else
				convertView.setBackgroundResource(R.drawable.list_unselect);

			convertView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					int id = v.getId();
					File file = new File(filePath.get(id));
					if(file.isDirectory())
					{
						// A folder tap changes the shared dirPath, then sends message 0 through
						// GalleryActivity.callback, which does the reload. The adapter does not
						// change its own list here.
						GalleryActivity.dirPath = file.getAbsolutePath();
						try 
						{
							Handler mHandler = new Handler(GalleryActivity.callback);
							mHandler.sendEmptyMessage(0);
							
						} catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
					else
					{
						if(isSelected(filePath.get(id)))
						{
							// isSelected has just confirmed the path is present, so indexOf finds
							// it, and only that first match is removed.
							GalleryActivity.selectedFile.remove(GalleryActivity.selectedFile.indexOf(filePath.get(id)));
						}
						else
						{
							GalleryActivity.selectedFile.add(filePath.get(id));	
						}
					}
					FileViewAdapter.this.notifyDataSetChanged();
				}
			});
			holder.fileIcon.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					int id = v.getId();
					// Cleared before another app opens the file. Terms reads this flag in onPause
					// to decide whether a pause needs the login screen.
					SafeActivity.isSafePassed = false;
					File file = new File(filePath.get(id));
					if(!file.isDirectory())
					{
						
						if(selectedView.equals("Photos"))
						{
							Intent i = new Intent();
				            i.setAction(android.content.Intent.ACTION_VIEW);
				            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            i.setDataAndType(Uri.parse("file://"+file.getAbsolutePath()),"image/*");
				            context.startActivity(i);
				      
						}
						else if(selectedView.equals("Musics"))
						{
							Intent i = new Intent(android.content.Intent.ACTION_VIEW);
				            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            i.setDataAndType(Uri.parse("file://"+file.getAbsolutePath()), "audio/*");
				            context.startActivity(i);
						}
						else if(selectedView.equals("Videos"))
						{
							Intent i = new Intent(android.content.Intent.ACTION_VIEW);
				            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            i.setDataAndType(Uri.parse("file://"+file.getAbsolutePath()), "video/*");
				            context.startActivity(i);
						}
						else if(selectedView.equals("Files"))
						{
							Uri selectedUri = Uri.fromFile(file);
							String fileExtension 
							  = MimeTypeMap.getFileExtensionFromUrl(selectedUri.toString());
							String mimeType 
							  = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
							Intent i = new Intent(android.content.Intent.ACTION_VIEW);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.setDataAndType(selectedUri, mimeType);
							context.startActivity(i);
						}
					}
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;

	}
		
	/**
	 * Paths are compared exactly, as the list holds them, so "a.jpg" and "A.jpg" are two files.
	 */
	private boolean isSelected(String string) {
		// Scans the shared list in order and stops at the first match.
		boolean mIsSelected = false;
		for(int i = 0 ; i < GalleryActivity.selectedFile.size() ; i++)
		{
			if(string.equals(GalleryActivity.selectedFile.get(i)))
			{
				mIsSelected = true;
				break;
			}
		}
		return mIsSelected;
	}	
	
	private ArrayList<String> genarateList(ArrayList<String> filePath) 
	{
		// Keeps only the bare names of the entries that are not directories, in list order. For
		// example, ["/x/sub", "/x/a.jpg"] becomes ["a.jpg"] when sub is a folder.
		ArrayList<String> returnList = new ArrayList<String>();
		for(int i = 0 ; i < filePath.size() ; i++)
		{
			File file = new File(filePath.get(i));
			if(!file.isDirectory())
			{
				returnList.add(file.getName());
			}
		}
		return returnList;
	}
	
	// Recursively counts matching files into the count field, skipping hidden folders
	public int countfile(File[] cntfile)
	{
		// For example, with extensions {".jpg"}, the files a.jpg, b.txt, sub/c.jpg and
		// .cache/d.jpg add 2, because the dot-folder is not entered. endsWith is case-sensitive,
		// so "E.JPG" is not counted. Nested calls ignore their return value because the field
		// already carries the total.
		for(int i=0; i<cntfile.length;i++)
		{
			if(!cntfile[i].isDirectory())
			{
				for(int j=0;j<fileExtn.length;j++)
				{
					if(cntfile[i].getName().endsWith(fileExtn[j]))
					{
						count++;
						break;
					}
				}
			}	
			else
			{
				if(!cntfile[i].getName().startsWith("."))
				{
					File[] subFiles = cntfile[i].listFiles();
					if(subFiles != null)
						countfile(subFiles);
				}
			}
		}
		return count;
		
	}
	
	static class ViewHolder
	{
		TextView fileName;
		ImageButton fileIcon;
	}
	
	public static Bitmap createDrawableFromView(View view,int count) 
	{
	        // The view is measured with no limits and laid out at its natural size. Its drawing
	        // cache is then handed to Bitmap.createBitmap before the cache is turned off again.
	        view.setDrawingCacheEnabled(true);
	        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	        view.buildDrawingCache(true);
	        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
	        view.setDrawingCacheEnabled(false);
	       return bitmap;
	}
}
