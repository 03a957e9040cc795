/*
 * Gathers device and storage helpers: working out which storage roots the device has, formatting
 * sizes and video durations, reading device accounts and network state, and saving one string to
 * app-private storage. The list of roots is built by detectStorageDirectories and cached in a
 * static field. Any getter that needs it fills that cache on first use, and later calls reuse it.
 * The other root lookups and the background writability check all read from this cached list.
 */
package valtavio.commonutils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;

import com.orhanobut.logger.Logger;

import inno.filelocker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class StorageUtils
{
	public static final String appDir = Environment.getExternalStorageDirectory().toString() + "/.valtavio";
	public static final String shareDir = Environment.getExternalStorageDirectory().toString() + "/.valtavio/share";
	public static final String themeDir = Environment.getExternalStorageDirectory().toString() + "/.valtavio/theme";

	public static boolean storageChecked = false;
	private static final Pattern slashPattern = Pattern.compile("/");
	/**
	 * Lazily filled cache, sorted because it comes from a TreeSet; once filled it is never
	 * rebuilt.
	 */
	private static String[] storageRoots;

	public static int getDpiScale(Activity activity)
	{
		// Maps the resource value to a scale: "2" or "3" give 1, "4" gives 2, "5" gives 3, and any
		// other value gives 2.
		String dpi = activity.getResources().getString(R.string.dpi_indicator);

		if(dpi.equals("2") || dpi.equals("3"))
		{
			return 1;
		}
		else if(dpi.equals("4"))
		{
			return 2;
		}
		else if(dpi.equals("5"))
		{
			return 3;
		}

		return 2;
	}

	public static String formatFileSize(long size)
	{
		if(size <= 0)
		{
			return "0";
		}

		String[] units = {"B", "KB", "MB", "GB", "TB"};
		double d = size;
		// The power of 1024 picks the unit; for example 1536 gives log ratio about 1.06, so the
		// group is 1 and the result is "1.5 KB", while 1023 stays in group 0 as "1,023 B".
		int digitGroups = (int) (Math.log10(d) / Math.log10(1024));

		return new DecimalFormat("#,##0.#").format(d / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	public static String describeFile(File file, long primaryLong, boolean appInstallCount)
	{
		try
		{
			if(file.isFile())
			{
				return FileOps.formatFileSize(file.length(), false);
			}
			else   // folder
			{
				// A folder the process cannot read gives a null list rather than an empty one.
				String[] list = file.list();

				if(list == null)
				{
					return "system folder"; // android folders
				}
				else
				{
					// For example, a hidden folder with 4 entries gives "(hidden) | 4 items".
					return (file.isHidden() ? ("(hidden) | " + String.valueOf(list.length)) : String.valueOf(list.length)) + " items";
				}
			}
		}
		catch(Exception e)
		{
			return "unknown";
		}
	}

	public static ArrayList<String> getDeviceEmails(Context context)
	{
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();
		ArrayList<String> possibleEmails = new ArrayList<>();

		for(Account account : accounts)
		{
			// Only account names shaped like an email address are kept; other account types are
			// skipped.
			if(emailPattern.matcher(account.name).matches())
			{
				possibleEmails.add(account.name);
			}
		}

		return possibleEmails;
	}

	public static void createStorageDirs()
	{
		logMessage("TAG", "@@@@@@@@@@@ createParentDirectorys");

		// Fills the cache if needed, then makes the hidden app folder on every root.
		if(storageRoots == null || storageRoots.length == 0)
		{
			storageRoots = StorageUtils.detectStorageDirectories();
		}

		logMessage("TAG", "@@@@@@@@@@@ sdcards.length :: " + storageRoots.length);

		for(String sdcard : storageRoots)
		{
			FileOps.createDirectory(new File(sdcard + "/.valtavio"));
		}
	}

	public static void scanMediaFile(Activity activity, String newPath)
	{
		// Asks the media scanner to index the new path; the callback only logs, so the caller is
		// not told when the scan finishes.
		MediaScannerConnection.scanFile(activity, new String[]{newPath}, null, new MediaScannerConnection.OnScanCompletedListener()
		{
			@Override
			public void onScanCompleted(String path, Uri uri)
			{
				Logger.i("TAG", "onScanCompleted :: " + path);
			}
		});
	}

	private static String padTwoDigits(long input)
	{
		String data = "";

		// Adds a leading zero to one-digit values: 5 gives "05" and 12 stays "12".
		if(("" + input).length() < 2)
		{
			data = "0";
		}

		data = data + input;

		return data;
	}

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only when there is an active network that is both available and connected.
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
	}

	public static String getVideoDuration(String path, boolean hideZeroHr)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(path);

			String state = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

			if(state != null)
			{
				// The metadata value is in milliseconds.
				long dur = Long.parseLong(state);

				// Clips shorter than a second report "0".
				if (dur < 1000)
				{
					return "0";
				}
				else
				{
					// For example, 3725000 ms gives 3725 s, so hrs is 1, mins is 62 minus 60,
					// which is 2, and secs is 3725 minus 3720, which is 5, giving "1:02:05".
					dur = dur / 1000;

					long hrs = (dur / 3600);
					long mins = (dur / 60) - (hrs * 60);
					long secs = dur - ((hrs * 3600) + (mins * 60));

					if(hrs == 0)
					{
						return padTwoDigits(mins) + ":" + padTwoDigits(secs);
					}
					else
					{
						return hrs + ":" + padTwoDigits(mins) + ":" + padTwoDigits(secs);
					}
				}
			}
			else
			{
				return "";
			}
		}
		catch(Exception e)
		{
			return "";
		}
		finally
		{
			try
			{
				// Runs on every return path, including the early ones, so the native retriever is
				// always freed.
				retriever.release();
			}
			catch(Exception ignored)
			{
			}
		}
	}

	public static String getSecondaryStorage()
	{
		if(storageRoots == null || storageRoots.length == 0)
		{
			storageRoots = detectStorageDirectories();
		}

		String sdcard1 = "";
		String mainExternalStr = Environment.getExternalStorageDirectory().toString();

		// With several roots, the last one in sorted order that is not the primary external
		// storage wins. With a single root, that root is returned even if it is the primary.
		if(storageRoots.length > 1)
		{
			for(String root : storageRoots)
			{
				if(!root.equals(mainExternalStr))
				{
					sdcard1 = root;
				}
			}
		}
		else
		{
			sdcard1 = storageRoots[0];
		}

		return sdcard1;
	}

	public static String getExternalStoragePath()
	{
		return Environment.getExternalStorageDirectory().toString();
	}

	public static String findStorageRootFor(String thisPath)
	{
		if(storageRoots == null || storageRoots.length == 0)
		{
			storageRoots = detectStorageDirectories();
		}

		String sdcard = "";

		if(storageRoots.length > 1)
		{
			for (String root : storageRoots)
			{
				// This is a substring test, so the first root in sorted order that appears
				// anywhere in the path is taken; if none matches, the first root is used.
				if (thisPath.contains(root))
				{
					sdcard = root;
					break;
				}
			}
		}
		else
		{
			sdcard = storageRoots[0];
		}

		return TextUtils.isEmpty(sdcard) ? storageRoots[0] : sdcard;
	}

	public static String findStorageRootByName(String storageName)
	{
		if(storageRoots == null || storageRoots.length == 0)
		{
			storageRoots = detectStorageDirectories();
		}

		String sdcard = "";

		if(storageRoots.length > 1)
		{
			for (String root : storageRoots)
			{
				// Picks the first root that already holds the named folder under the app folder.
				File fileRoot = new File(root + "/.valtavio/" + storageName);

				if (fileRoot.exists())
				{
					sdcard = root;
					break;
				}
			}
		}
		else
		{
			sdcard = storageRoots[0];
		}

		return TextUtils.isEmpty(sdcard) ? storageRoots[0] : sdcard;
	}

	public static String[] detectStorageDirectories()
	{
		// The sorted set also removes duplicates when the same path comes from both the
		// environment and the /storage listing.
		Set<String> storageRoots = new TreeSet<>(); // Keep collection sorted and unique

		String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
		String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
		String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");

		if(TextUtils.isEmpty(rawEmulatedStorageTarget)) // Device has physical external storage; use plain paths.
		{
			if(TextUtils.isEmpty(rawExternalStorage))
			{
				rawExternalStorage = "/storage/sdcard0";
			}

			storageRoots.add(rawExternalStorage);
		}
		else // Device has emulated storage; external storage paths should have userId burned into them.
		{
			String rawUserId = "";

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				// The last path segment is treated as the user id only when it parses as an
				// integer; for example "/storage/emulated/0" gives "0", so the root becomes the
				// emulated target plus "/0".
				String[] folders = slashPattern.split(path);
				String lastFolder = folders[folders.length - 1];

				boolean isDigit = false;

				try
				{
					Integer.valueOf(lastFolder);
					isDigit = true;
				}
				catch(NumberFormatException ignored)
				{
				}

				rawUserId = isDigit ? lastFolder : "";
			}

			// /storage/emulated/0[1,2,...]
			if(TextUtils.isEmpty(rawUserId))
			{
				storageRoots.add(rawEmulatedStorageTarget);
			}
			else
			{
				storageRoots.add(rawEmulatedStorageTarget + File.separator + rawUserId);
			}
		}

		// Add all secondary storages
		File storageDir = new File("/storage");
		String[] storageNames = storageDir.list();

		if(storageNames != null)
		{
			for(String file : storageNames)
			{
				// Emulated entries and sdcard0 are skipped because the primary storage was already
				// added above.
				if(!file.startsWith("emulated") && !file.equalsIgnoreCase("sdcard0"))
				{
					storageRoots.add(storageDir.toString() + "/" + file);
				}
			}
		}

		if(!TextUtils.isEmpty(rawSecondaryStoragesStr))
		{
			// All Secondary SD-CARDs split into array
			final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
			Collections.addAll(storageRoots, rawSecondaryStorages);
		}

		// remove folders that cannot be listed or are empty
		ArrayList<String> allFolders = new ArrayList<>(storageRoots);

		for(String path : allFolders)
		{
			File folder = new File(path);

			if(folder.list() != null && folder.list().length > 0)
			{

			}
			else
			{
				// Roots that cannot be listed, or that are empty, are dropped.
				storageRoots.remove(path);
			}
		}

		// with no usable root, the device's external storage still is one
		if(storageRoots.isEmpty())
		{
			// This guarantees a non-empty result, so callers can safely use element 0.
			storageRoots.add(getExternalStoragePath());
		}

		for(String path : storageRoots)
		{
			logMessage("Common", "@@@@@@@@@ getStorageDirectories() :: " + path);
		}

		return storageRoots.toArray(new String[storageRoots.size()]);
	}

	public static Spanned htmlToSpanned(String input)
	{
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
		{
			// Android N and later need an explicit mode; the legacy mode matches the older
			// one-argument parse.
			return Html.fromHtml(input, Html.FROM_HTML_MODE_LEGACY);
		}
		else
		{
			//noinspection deprecation
			return Html.fromHtml(input);
		}
	}

	public static String[] getStorageRoots()
	{
		if(storageRoots == null || storageRoots.length == 0)
		{
			storageRoots = detectStorageDirectories();
		}

		return storageRoots;
	}

	public static void checkSdcardWritable(final SharedPreferences prefs)
	{
		logMessage("TAG", "@@@@@@@@@@ checkSdcardRedable111111111");

		if(DeviceUtils.isApiAtLeast(Build.VERSION_CODES.KITKAT))
		{
			logMessage("TAG", "@@@@@@@@@@ checkSdcardRedable22222222222222");

			// Does the check off the calling thread after a one-second delay, so the commit calls
			// there do not block it.
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						Thread.sleep(1000);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}

					String[] sdcards = getStorageRoots();
					// Clears the old result first; if several roots are not writable, each put
					// overwrites the same key, so the last one in sorted order is kept.
					prefs.edit().remove("storage_test_root").commit();

					logMessage("TAG", "@@@@@@@@@@ writable false old deleted");

					for(String sdcard : sdcards)
					{
						if(!StorageAccess.canWriteTo(sdcard))
						{
							prefs.edit().putString("storage_test_root", sdcard).commit();
							logMessage("TAG", "@@@@@@@@@@@ writable false :: " + sdcard);
						}
					}
				}
			}.start();
		}
	}

	public static void logMessage(String key, String value)
	{
	}

	public static void saveString(String string, Activity activity)
	{
		// Writes the string as a serialized Java object to the "data3" file in app-private
		// storage, replacing any earlier content; write errors are silently ignored.
		try(ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(activity.getFilesDir() + "/data3")))
		{
			stream.writeObject(string);
		}
		catch(Exception e)
		{
		}
	}

	public static String loadSavedString(Activity activity)
	{
		try
		{
			if(new File(activity.getFilesDir() + "/data3").exists())
			{
				try(ObjectInputStream stream = new ObjectInputStream(new FileInputStream(activity.getFilesDir() + "/data3")))
				{
					// A missing file or any read or cast error falls through and returns an empty
					// string.
					return (String) stream.readObject();
				}
			}
		}
		catch(Exception e)
		{
		}

		return "";
	}
}
