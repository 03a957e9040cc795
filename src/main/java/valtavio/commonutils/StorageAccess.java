/*
 * Gathers storage helpers: cached reads of storage settings from the default SharedPreferences, a
 * write probe for a directory, and a dialog that leads the user to grant access to an SD card
 * tree. The prefs field is filled lazily on the first getter call from the application context and
 * reused by later calls.
 */
package valtavio.commonutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import inno.filelocker.R;

import java.io.File;

import kk.filelock.MyApplication;

public class StorageAccess 
{
	/**
	 * Shared by all getters and created on first use from MyApplication's context.
	 */
	private static SharedPreferences prefs=null;
	
	public static String getExternalUri()
	{
		if(prefs==null)
		{
			prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
		}
	    // Returns the empty default when this key has never been written.
	    return prefs.getString("storage_test_external_uri", "");
	}

    public static void showSdCardAccessDialog(final Activity activity)
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setPositiveButton(R.string.continue_txt, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // ACTION_OPEN_DOCUMENT_TREE lets the user pick a directory tree; the choice
                    // comes back to the activity's onActivityResult with request code 42.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                	activity.startActivityForResult(intent, 42);
                }
            }).setNegativeButton(R.string.cancel, null);

        final AlertDialog dialog = builder.create();
        View dialogLayout = activity.getLayoutInflater().inflate(R.layout.sdcard_access_layout, null);
        dialog.setView(dialogLayout);
        // requestWindowFeature has to be called before the dialog is shown, which is why it comes
        // before show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dia)
            {
                ImageView im = (ImageView)dialog.findViewById(R.id.goProDialogImage);
                Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sd_card_permission);

                // scale the image height to keep the bitmap's aspect ratio at the view's width
                float width = im.getWidth();

                // For example, a 300 px wide view and a 600 x 400 bitmap give a height of
                // 300*400/600 = 200.
                float height = width*b.getHeight()/b.getWidth();
                LinearLayout.LayoutParams lLp = new LinearLayout.LayoutParams(Math.round(width), Math.round(height));


                im.setLayoutParams(lLp);
            }
        });
        dialog.show();
	}
	
	public static boolean canWriteTo(String filepath)
	{
		// Probes by creating and then deleting a subdirectory named test, returning true only when
		// it exists after mkdir; mkdir reports failure by its return value, so the catch covers
		// only thrown errors such as a SecurityException.
		File f = new File(filepath+"/test");
		
		boolean canWrite = false;
		try {
			f.mkdir();
		} catch (Exception e) {
			return false;
		}
		if(f.exists())
		{
			f.delete();
			canWrite = true;
		}
		return canWrite;
	}
	
	public static boolean hasStorageTestRoot()
	{
		if(prefs==null)
		{
			prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
		}
	    // Checks for the key itself, so a stored empty string still counts as present.
	    return prefs.contains("storage_test_root");
	}
	
	public static String getStorageTestRoot()
	{
		if(prefs==null)
		{
			prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
		}
	    return prefs.getString("storage_test_root", "");
	}
	
	public static boolean hasExternalStoragePermission()
	{
		if(prefs==null)
		{
			prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
		}
	    return prefs.getBoolean("storage_test_external_storage_permission", false);
	}
}
