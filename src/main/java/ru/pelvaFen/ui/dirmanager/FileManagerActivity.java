package ru.pelvaFen.ui.dirmanager;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import ru.pelvaFen.R;

/**
 * Folder chooser: shows one folder at a time, starting at the shared storage, and returns the
 * shown folder as "selected_dir" when the user picks it. With "mIsAbilityCreateFolder" it also
 * makes new folders.
 */
public class FileManagerActivity extends AppCompatActivity implements OnFolderSelectListener, OnTxtFolderChangedListener {
    /**
     * Passed as the request code when the dialog's answer is handed to the shown fragment.
     */
    private static final int REQUEST_CREATE_DIALOG_ID = 1;
    private static final int REQUEST_PERMISSION = 2;

    /**
     * Set only by onTxtFolderChanged, so it is null until a fragment first reports its path.
     */
    String currentDir;
    boolean mIsAbilityCreateFolder;
    TextView mTxtFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each folder's fragment reports its path here, also after a restore
        getSupportFragmentManager().addFragmentOnAttachListener((fm, f) -> ((FileManagerFragment) f).onTxtFolderChangeListener = this);
        // super.onCreate reattaches saved fragments, so the listener above has to be registered
        // first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);

        mIsAbilityCreateFolder = getIntent().getBooleanExtra("mIsAbilityCreateFolder", false);
        mTxtFolder = findViewById(R.id.txt_folder);

        View btnCreate = findViewById(R.id.btn_create_folder);
        btnCreate.setVisibility(mIsAbilityCreateFolder ? View.VISIBLE : View.GONE);
        btnCreate.setOnClickListener(v -> showCreateFolderDialog());

        findViewById(R.id.btn_select_folder).setOnClickListener(v -> {
            // Returns the folder the shown fragment last reported.
            setResult(RESULT_OK, new Intent().putExtra("selected_dir", currentDir));
            finish();
        });

        // On a restore the fragment manager brings back the last folder's fragment.
        if (savedInstanceState == null) {
            openFolder(Environment.getExternalStorageDirectory().getPath());
        }

        // Listing and making folders on the shared storage needs the storage permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lists the folder again with what may now be readable
        if (requestCode == REQUEST_PERMISSION) {
            // Replaces the fragment with one for the same path.
            openFolder(currentDir);
        }
    }

    private void openFolder(String dir) {
        // One folder fragment at a time and no back stack, so Back leaves the chooser rather than
        // going up a folder.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.file_manager_container, FileManagerFragment.getInstance(dir, mIsAbilityCreateFolder))
                .commit();
    }

    /**
     * The name goes to the shown folder's fragment as the answer of its create dialog, which makes
     * the folder there.
     */
    private void showCreateFolderDialog() {
        EditText edtName = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.dirmanager_new_folder)
                .setView(edtName)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> getSupportFragmentManager()
                        .findFragmentById(R.id.file_manager_container)
                        .onActivityResult(REQUEST_CREATE_DIALOG_ID, RESULT_OK, new Intent().putExtra("folder", edtName.getText().toString())))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onFolderClick(FileItem f) {
        openFolder(f.getFile().getPath());
    }

    @Override
    public void onFolderUp() {
        // Taken from the path string alone, e.g. /storage/emulated/0 goes to /storage/emulated.
        openFolder(new File(currentDir).getParent());
    }

    @Override
    public void onTxtFolderChanged(String path) {
        // The path shown and returned is the one the fragment reports, not the one asked for.
        currentDir = path;
        mTxtFolder.setText(path);
    }
}
