/*
 * Shows one directory as a list: a parent-folder row first when the parent is a directory, then
 * subdirectories, then files, with each group sorted by name ignoring case. The directory and the
 * two storage roots come from the arguments bundle and are read once in onCreate. init rebuilds
 * the lists and a new DirectoriesAdapter each time the view is created. Row clicks return through
 * this fragment's OnFolderSelectListener methods and go on to the host activity when it implements
 * that interface, so moving to another folder is the host's job. A folder name returned from an
 * activity result becomes a new subfolder of the current directory.
 */
package ru.pelvaFen.ui.dirmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.ui.helpers.ProgressDialogHelper;
import ru.pelvaFen.ui.widgets.CustomToast;

public class FileManagerFragment extends Fragment implements OnFolderSelectListener {
	/**
	 * Only results carrying this request code can create a folder in onActivityResult.
	 */
	private static final int REQUEST_CREATE_DIALOG_ID = 1;

	RecyclerView recyclerView;
	/**
	 * fileList is the list handed to the adapter; dList and fList are scratch buckets that init
	 * empties and refills so directories can be sorted apart from files.
	 */
	private final ArrayList<FileItem> fileList = new ArrayList<>();
	private final ArrayList<FileItem> dList = new ArrayList<>();
	private final ArrayList<FileItem> fList = new ArrayList<>();
	DirectoriesAdapter directoriesAdapter;
	/**
	 * Stays null when no "directory" argument was given; init then builds an empty list with no
	 * parent row.
	 */
	String currentDir = null;
	String internalDir;
	String sdCardDir;

	OnFolderSelectListener onFolderClickListener;
	OnTxtFolderChangedListener onTxtFolderChangeListener;
	ProgressDialogHelper progressDialogHelper;

    /**
     * Keys must match those read in onCreate; this overload also supplies the internal and SD card
     * roots.
     */
    public static Fragment getInstance(String internal, String sdCard, String directory, boolean isCreateFolder) {
        Bundle args = new Bundle();
        args.putString("internal", internal);
        args.putString("sd_card", sdCard);

        args.putString("directory", directory);
        args.putBoolean("is_create_folder", isCreateFolder);

        Fragment f = new FileManagerFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Without roots, internalDir and sdCardDir stay null after onCreate.
     */
    public static Fragment getInstance(String directory, boolean isCreateFolder) {
        Bundle args = new Bundle();
        args.putString("directory", directory);
        args.putBoolean("is_create_folder", isCreateFolder);

        Fragment f = new FileManagerFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast fails when the host does not implement OnFolderSelectListener; the field then
        // stays null and clicks go nowhere, since each forwarding method checks for null.
        try {
            onFolderClickListener = (OnFolderSelectListener) context;
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A folder is made only for an OK result whose "folder" extra is non-empty.
        if (requestCode == REQUEST_CREATE_DIALOG_ID) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String folder = data.getStringExtra("folder");

                    if (!TextUtils.isEmpty(folder)) {
                        // Only the last name element of the returned path is kept, because
                        // onCreateOnClick joins currentDir with getName(): a result of "x/y/New"
                        // creates currentDir/New.
                        onCreateOnClick(new FileItem(new File(folder), FileItem.TYPE_FILE));
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // Arguments are null when the fragment was built without a factory, and all three fields
        // then stay null.
        if (getArguments() != null) {
            currentDir = getArguments().getString("directory");
            internalDir = getArguments().getString("internal");
            sdCardDir = getArguments().getString("sd_card");
        }

        progressDialogHelper = new ProgressDialogHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_file_manager, null);

        recyclerView = v.findViewById(R.id.recycler_view);

        // init sets the layout manager and adapter on recyclerView, so it must run after the view
        // is found.
        init();

        return v;
    }

    private void init() {
        // The view can be created again for the same instance, and without clearing the rows would
        // be added twice.
        fileList.clear();
        fList.clear();
        dList.clear();

        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_pane_dark));

        FileItem up = null;

        if (currentDir != null) {
                File file = new File(currentDir);

                // The filesystem root has no parent, so it gets no up row.
                if (file.getParentFile() != null) {
                    if (file.getParentFile().isDirectory()) {
                        up = new FileItem(file.getParentFile(), FileItem.TYPE_UP);
                    }
                }
        }

        if (currentDir != null) {
                // listFiles() returns null when the path is not a readable directory; the list
                // then holds at most the up row.
                File[] files = new File(currentDir).listFiles();

                if (files != null && files.length > 0) {
                    for (File f : files) {
                        if (f.isDirectory()) {
                            dList.add(new FileItem(f, FileItem.TYPE_FILE));
                        } else {
                            fList.add(new FileItem(f, FileItem.TYPE_FILE));
                        }
                    }
                }
        }

        // The two groups are sorted apart, so a directory always comes before a file whatever
        // their names.
        Collections.sort(dList, ALPHABETICAL_ORDER);
        Collections.sort(fList, ALPHABETICAL_ORDER);

        if (up != null) {
            fileList.add(up);
        }

        fileList.addAll(dList);
        fileList.addAll(fList);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // A new adapter is made on each init, and the fragment registers itself so row clicks pass
        // through onFolderClick and onFolderUp.
        directoriesAdapter = new DirectoriesAdapter(fileList, getActivity());
        directoriesAdapter.setOnFolderClickListener(this);
        recyclerView.setAdapter(directoriesAdapter);
    }

    @Override
    public void onFolderClick(FileItem f) {
        // The list is put back at the top before the click goes on, so the next folder's listing
        // does not open scrolled down.
        recyclerView.scrollToPosition(0);
        recyclerView.scrollTo(0,0);
        recyclerView.scrollBy(0,0);

        if (onFolderClickListener != null) {
            onFolderClickListener.onFolderClick(f);
        }
    }

    @Override
    public void onFolderUp() {
        if (onFolderClickListener != null) {
            onFolderClickListener.onFolderUp();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the shown directory on every resume, but only when that listener has been set.
        if (onTxtFolderChangeListener != null) {
            onTxtFolderChangeListener.onTxtFolderChanged(currentDir);
        }
    }

    public void onCreateOnClick(FileItem f) {
        String path = f.getFile().getAbsolutePath();

        if (!TextUtils.isEmpty(path)) {
            // The new folder is the given file's last name element, placed under currentDir.
            File dir = new File(currentDir, f.getFile().getName());

            // mkdirs() returns false when the folder already exists or cannot be made, so a
            // duplicate name also shows the "not created" message.
            if (dir.mkdirs()) {
                try {
                    // getString() throws when the fragment is not attached to a context, and the
                    // catch keeps that from escaping the result handler.
                    CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), getString(R.string.lbl_folder_was_created), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The new folder is reported like a clicked row, so the host can open it.
                onFolderClick(new FileItem(dir, FileItem.TYPE_FILE));
            } else {
                try {
                    CustomToast.makeText(FonApplication.getInstance().getApplicationContext(), getString(R.string.lbl_folder_not_created), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sorts case-insensitively by name and breaks ties with File.compareTo on the full path, so
     * two different files never compare equal; on a case-sensitive filesystem "/d/Alpha" and
     * "/d/alpha" tie on name, and then 'A' (65) sorts before 'a' (97).
     */
    private static final Comparator<FileItem> ALPHABETICAL_ORDER = (f1, f2) -> {
		int result = String.CASE_INSENSITIVE_ORDER.compare(f1.getFile().getName(), f2.getFile().getName());

		if (result == 0) {
			result = f1.getFile().compareTo(f2.getFile());
		}

		return result;
	};
}
