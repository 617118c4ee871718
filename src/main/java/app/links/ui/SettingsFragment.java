/*
 * Provides the display switches, the FAQ and changelog entries, and manual export and import of
 * the app's JSON files. Each switch stores its preference and sets "need_to_update" so
 * LinkListFragment rebuilds its adapter on its next onResume. Export and import each run behind a
 * confirmation dialog that first sets pendingAction. If storage permission is missing, the request
 * is made, and onRequestPermissionsResult reruns the chosen action once it is granted. Import
 * writes under MainActivity.syncLock and then flags a backup and a list reload.
 */
package app.links.ui;

import android.Manifest;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.solteto.linkmanager.Activitys.FAQ;
import com.solteto.linkmanager.Activitys.MainActivity;
import com.solteto.linkmanager.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;
import java.util.Scanner;

/**
 * Settings screen. It holds the display switches and copies the three JSON data files to and from
 * the SolteToBackupFile folder on external storage.
 */
public class SettingsFragment extends Fragment {
    /**
     * Static and assigned only in newInstance, so every instance uses the context passed last; it
     * is used for permissions, files, preferences, dialogs and starting activities.
     */
    public static Context appContext;
    LinearLayout rootLayout;
    public SharedPreferences prefs;
    /**
     * 0 means no action is waiting, 1 an export and 2 an import; onRequestPermissionsResult reads
     * it and resets it to 0.
     */
    public int pendingAction = 0;
    public static SettingsFragment newInstance(Context appC) {
        SettingsFragment f = new SettingsFragment();
        SettingsFragment.appContext = appC;
        return f;
    }

    /**
     * The request code 1234 must match the case handled in onRequestPermissionsResult. Only
     * WRITE_EXTERNAL_STORAGE is requested, the same permission that exportBackup and importBackup
     * check.
     */
    private void requestStoragePermission() {
        int REQUEST_EXTERNAL_STORAGE = 1234;
        String[] PERMISSIONS_STORAGE = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
    }

    /**
     * Reads the file line by line and appends the platform separator after every line, the last
     * included, so copies come out with that separator even if the source used another.
     */
    private String readFile(File file) throws FileNotFoundException {
        StringBuilder fileContents = new StringBuilder((int)file.length());
        Scanner scanner = new Scanner(file);
        String lineSeparator = System.lineSeparator();
        while(scanner.hasNextLine()) {
            fileContents.append(scanner.nextLine()).append(lineSeparator);
        }
        String result = fileContents.toString();
        scanner.close();
        return result;
    }

    /**
     * Creates or overwrites the file, and returns false if an IOException stopped it.
     */
    private boolean writeFile(File fileDir, String filename, String fileContents) {
        try {
            FileWriter writer = new FileWriter(new File(fileDir, filename));
            writer.write(fileContents);
            writer.flush();
            writer.close();
            return true;
        } catch (IOException e) {}
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1234 is handled. grantResults must hold exactly one granted entry,
        // matching the single permission asked for, so an empty array from a cancelled request
        // counts as denied.
        switch (requestCode) {
            case 1234: {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingAction == 1) {
                        exportBackup();
                    } else if (pendingAction == 2) {
                        importBackup();
                    }
                } else {
                    Snackbar.make(rootLayout, R.string.permission_denied, Snackbar.LENGTH_LONG).show();
                }
                // Reset for every result, granted or denied, so a later grant does not rerun an
                // old action.
                pendingAction = 0;
            }
        }
    }

    /**
     * Without permission, this only requests it and returns; the copy then happens from
     * onRequestPermissionsResult, which works only because the dialog set pendingAction to 1
     * first.
     */
    public void exportBackup() {
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File dataDirS = appContext.getFilesDir();
            File storageDirS = new File(Environment.getExternalStorageDirectory(), "SolteToBackupFile");
            if (!storageDirS.exists()) {
                // mkdir creates only the final folder, and its result is not checked; if the
                // folder is still missing, writeFile fails and ok becomes false.
                storageDirS.mkdir();
            }
            // ok starts true and each failed write or read turns it false, while a missing source
            // file leaves it unchanged. For example, if data copies, categories is absent and the
            // archive write fails, ok ends false.
            boolean ok = true;
            File fNew = new File (dataDirS, "linkeep-data.json");
            if (fNew.exists()){
                try {
                    String strResult = readFile(fNew);
                    ok &= writeFile(storageDirS, "linkeep-data.json", strResult);
                } catch (IOException i){
                    ok = false;
                }
            }
            fNew = new File(dataDirS, "linkeep-categories.json");
            if (fNew.exists()) {
                try {
                    String fileContents = this.readFile(fNew);
                    ok &= this.writeFile(storageDirS, "linkeep-categories.json", fileContents);
                } catch (IOException e) {
                    e.printStackTrace();
                    ok = false;
                }
            }
            fNew = new File(dataDirS, "linkeep-archive.json");
            // Without braces, the whole try-catch below is the body of this if.
            if (fNew.exists())
                try {
                    String fileContents = this.readFile(fNew);
                    ok &= this.writeFile(storageDirS, "linkeep-archive.json", fileContents);
                } catch (IOException e) {
                    e.printStackTrace();
                    ok = false;
                }
            // This snackbar is shown once all three copies have been attempted, whether or not
            // each source file existed. It reports an error if any copy failed.
            Snackbar.make(rootLayout, getString(ok ? R.string.local_backup_export_ok : R.string.local_backup_export_error), Snackbar.LENGTH_LONG).show();
        } else {
            requestStoragePermission();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unlike export, a missing backup folder stops here with the error snackbar, and none of the
     * backup or reload flags are set.
     */
    public void importBackup() {
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File dataDirS = appContext.getFilesDir();
            File storageDirS = new File(Environment.getExternalStorageDirectory(), "SolteToBackupFile");
            if (!storageDirS.exists()) {
                Snackbar.make(rootLayout, getString(R.string.local_backup_import_error), Snackbar.LENGTH_LONG).show();
                return;
            }
            boolean ok = true;
            File fNew = new File (storageDirS, "linkeep-data.json");
            // Не писать в файл, если нет файла
            if (fNew.exists()){
                try {
                    String strResult = readFile(fNew);
                    // Writes into the app's files directory under MainActivity.syncLock, replacing
                    // the current data file with the backup copy.
                    ok &= writeFileSynced(dataDirS, "linkeep-data.json", strResult);
                } catch (IOException i){
                    ok = false;
                }
            }
            fNew = new File(storageDirS, "linkeep-categories.json");
            // Не писать в файл, если нет файла
            if (fNew.exists()) {
                try {
                    String fileContents = this.readFile(fNew);
                    ok &= this.writeFileSynced(dataDirS, "linkeep-categories.json", fileContents);
                } catch (IOException e) {
                    e.printStackTrace();
                    ok = false;
                }
            }
            fNew = new File(storageDirS, "linkeep-archive.json");
            // Не писать в файл, если нет файла
            if (fNew.exists()) {
                try {
                    String fileContents = this.readFile(fNew);
                    ok &= this.writeFileSynced(dataDirS, "linkeep-archive.json", fileContents);
                } catch (IOException e) {
                    e.printStackTrace();
                    ok = false;
                }
            }
            // These run whenever the backup folder exists, even if no file was present or a copy
            // failed, so the list reloads from whatever is now on disk.
            BackupManager backupManager = new BackupManager(appContext);
            backupManager.dataChanged();
            prefs.edit().putBoolean("backup_pending", true).apply();
            Snackbar.make(rootLayout, getString(ok ? R.string.local_backup_import_ok : R.string.local_backup_import_error), Snackbar.LENGTH_LONG).show();
            // This makes LinkListFragment reload the imported file in onResume.
            prefs.edit().putBoolean("need_to_update", true).apply();
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Unlike writeFile, this writes while holding MainActivity.syncLock.
     * It too returns false if an IOException stopped it.
     */
    private boolean writeFileSynced(File fileDir, String filename, String fileContents) {
        try {
            synchronized (MainActivity.syncLock) {
                FileWriter writer = new FileWriter(new File(fileDir, filename));
                writer.write(fileContents);
                writer.flush();
                writer.close();
            }
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_settings, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // prefs is assigned here, and importBackup uses it, so the view must be created before an
        // import runs.
        super.onViewCreated(view, savedInstanceState);
        rootLayout = view.findViewById(R.id.linear);
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        Log.d("call_m_", " :: " + prefs.getBoolean("first_start", false));
        // Category switch
        SwitchMaterial switchCategory = view.findViewById(R.id.category_switch);
        // The stored state is applied before the listener is attached, so restoring it does not
        // write the preference or set "need_to_update".
        switchCategory.setChecked(prefs.getBoolean("hide_category", false));
        // URL visibility
        SwitchMaterial switchShowUrl = view.findViewById(R.id.url_switch);
        switchShowUrl.setChecked(prefs.getBoolean("show_url", false));
        switchCategory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                prefs.edit().putBoolean("hide_category", checked).apply();
                // LinkListFragment reads this in onResume and rebuilds its adapter with the new
                // display setting.
                prefs.edit().putBoolean("need_to_update", true).apply();
            }
        });
        switchShowUrl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                prefs.edit().putBoolean("show_url", checked).apply();
                prefs.edit().putBoolean("need_to_update", true).apply();
            }
        });
        LinearLayout infoFAQ = view.findViewById(R.id.faq);
        infoFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(appContext, FAQ.class);
                appContext.startActivity(intent);
            }
        });
        LinearLayout version = view.findViewById(R.id.changelog);
        version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Views from setView exist only after show(), so findViewById follows it;
                // requireNonNull throws if dialog_main has no view with that id.
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.appContext, R.style.CustomAlertDialog);
                builder.setView(R.layout.dialog_main);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();
                final View button = Objects.requireNonNull(dialog.findViewById(R.id.button));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // Manual backup export
        Button exportBackup = view.findViewById(R.id.export_backup);
        exportBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.appContext, R.style.CustomAlertDialog);
                builder.setView(R.layout.dialog_export);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();
                final View ok = Objects.requireNonNull(dialog.findViewById(R.id.ok));
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Set before the call so that, if exportBackup has to request permission,
                        // the result callback knows to run the export.
                        pendingAction = 1;
                        dialog.dismiss();
                        exportBackup();
                    }
                });
                View undo = Objects.requireNonNull(dialog.findViewById(R.id.undo));
                undo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // Manual backup import
        Button importBackup = view.findViewById(R.id.import_backup);
        importBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.appContext, R.style.CustomAlertDialog);
                builder.setView(R.layout.dialog_import);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();
                final View ok = Objects.requireNonNull(dialog.findViewById(R.id.ok));
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Set before the call so that a permission grant in
                        // onRequestPermissionsResult resumes the import rather than an export.
                        pendingAction = 2;
                        dialog.dismiss();
                        importBackup();
                    }
                });
                View undo = Objects.requireNonNull(dialog.findViewById(R.id.undo));
                undo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
