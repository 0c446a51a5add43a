/*
 * Static helpers that Unity calls to read facts about the device: the locale's country code, a
 * random ID kept in a file, the top clock rate of the first CPU core, the CPU hardware name and
 * the battery state. GetDeviceID reads or creates that ID file in the hidden folder that GetFolder
 * builds under external storage. GetWritePermission asks for the storage-write permission on the
 * UI thread and shows an explanation dialog first when the platform asks for one. All readers fall
 * back to a fixed default, null or "" on failure, and never throw I/O errors to Unity.
 */
package com.brarotra.device;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtils
{

    /**
     * File name of the ID file; GetFolder ends with a slash, so the name is appended directly.
     */
    private static final String DeviceIdFileName = "dvid";

    //获取国家代码
    public static String GetCountry() {
        // Gives the region part of the default locale, for example "US" for en_US, or "" when the
        // locale has no region.
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    /**
     * Returns a UUID string that persists across runs, or null when there is no current Unity
     * activity or a new ID could not be written.
     */
    public static String GetDeviceID()
    {
        if (UnityPlayer.currentActivity == null)
        {
            return null;
        }

        String deviceUUID = null;
        String filePath = GetFolder() + DeviceIdFileName;
        File file = new File(filePath);
        // With no ID file yet, only the folder is created here; the file itself is made below once
        // deviceUUID is still null.
        if (!file.exists()) {
            String path = GetFolder();
            File folder = new File(path);
            if(!folder.exists())
            {
                folder.mkdirs();
            }
        } else {
            try {
                InputStreamReader inputSR = new InputStreamReader(
                        new FileInputStream(file));
                BufferedReader bfReader = new BufferedReader(inputSR);
                StringBuilder inputFromFile = new StringBuilder();
                String tmp;

                while ((tmp = bfReader.readLine())!=null) inputFromFile.append(tmp);
                deviceUUID = inputFromFile.toString();
                bfReader.close();
                inputSR.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only null, from a missing or unreadable file, makes a new ID; an existing empty file
        // gives "", which is returned as is.
        if(deviceUUID == null)
        {
            String newUUID = UUID.randomUUID().toString();
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                BufferedWriter writer = new BufferedWriter(
                        new FileWriter(file));
                writer.write(newUUID);
                writer.close();
                // 只有保存成功才返回新的ID
                deviceUUID = newUUID;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return deviceUUID;
    }

    /**
     * Returns at once if the permission is already granted; otherwise the request runs on the UI
     * thread, and its outcome reaches the activity's permission callback with request code 1111.
     */
    public static void GetWritePermission()
    {
        final Activity activity = UnityPlayer.currentActivity;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            return;
        }

        final int PERMISSION_REQUEST_CODE = 1111;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String packageName = activity.getPackageName();
                // True when the platform wants an explanation first, typically after an earlier
                // denial; the dialog's OK button then makes the same request as the else branch.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    final AlertDialog alertDialog;
                    // Picks the Material alert theme on Lollipop and later, and the device default
                    // alert theme below it.
                    int dialogThemeId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.style.Theme_Material_Dialog_Alert : android.R.style.Theme_DeviceDefault_Dialog_Alert;
                    final Builder builder = new Builder(activity, dialogThemeId);
                    alertDialog = builder.create();
                    // Looks up the "need_save_perm" string by name at run time, in the package of
                    // the running activity.
                    int idText = activity.getResources().getIdentifier("need_save_perm", "string", packageName);
                    builder.setMessage(idText);
                    builder.setNegativeButton(android.R.string.cancel, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(android.R.string.ok, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                        }
                    });
                    builder.show();
                }
                else
                {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                }
            }
        });
    }

    /**
     * Builds the folder path, for example "/storage/emulated/0" plus "/.brarotra/" gives
     * "/storage/emulated/0/.brarotra/".
     */
    private static String GetFolder() {
        final String PATH = "/.brarotra/";
        return Environment.getExternalStorageDirectory().getPath() + PATH;
    }


    public static int GetMaxCpuFreq()
    {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        // Default returned when the sysfs file is missing or cannot be read.
        int ret = 1600000;
        try
        {
            fileReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            bufferedReader = new BufferedReader(fileReader);
            // The file holds a single number on its first line; trim drops the trailing newline
            // before parsing.
            ret = Integer.parseInt(bufferedReader.readLine().trim());
        }
        catch (FileNotFoundException fe)
        {

        }
        catch (IOException ie)
        {

        }
        finally
        {
            if(fileReader != null)
            {
                try
                {
                    fileReader.close();
                }
                catch(IOException ie)
                {

                }
            }
            if(bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch(IOException ie)
                {

                }
            }
        }
        return ret;
    }

    /**
     * Gives "<first /proc/cpuinfo line containing 'hardware' in any case>&<Build.HARDWARE>"; with
     * no such line the first part stays "", giving "&" plus the build value, and any exception
     * gives "".
     */
    public static String GetCPU()
    {
        try
        {
            String[] cpuinfo = {"", ""}; //0-cpuinfo中的hardware行 //1-Build.HARDWARE

            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader bufferedReader = new BufferedReader(fr, 8192);
            String line;
            while ((line = bufferedReader.readLine()) != null)
            {
                int idx = line.toLowerCase().indexOf("hardware");
                if (idx != -1)
                {
                    cpuinfo[0] = line;
                    // Stops at the first match, so a later "Hardware" line is never used.
                    break;
                }
            }

            cpuinfo[1] = Build.HARDWARE;

            bufferedReader.close();
            return cpuinfo[0] + "&" + cpuinfo[1];

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Instance method, unlike the rest of this class, so callers need an object. Returns "" with
     * no current activity.
     */
    public String MonitorBatteryState()
    {
        if (UnityPlayer.currentActivity == null)
            return "";

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing; the call just returns the last sticky battery
        // broadcast.
        Intent batteryStatusIntent = UnityPlayer.currentActivity.getApplicationContext().registerReceiver(null, filter);
        int level = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        int status = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        int health = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        int voltage = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        int temperature = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0); // int temperature 电池当前是温度. 比如 325, 则标示当前温度为 325/10 = 32.5 摄影度

        // Six comma-separated integers, each 0 when the extra is absent, for example
        // "85,100,2,2,4200,325"; level divided by scale gives the charge fraction, here 85 of 100.
        return level + "," + scale + "," + status + "," + health + "," + voltage + "," + temperature;
    }

}
