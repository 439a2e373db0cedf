package ru.pelvaFen.helpers;

import android.view.View;
import android.widget.TextView;

import ru.pelvaFen.R;

/**
 * The states of a list screen: loading, empty, error with a retry button, or the result (the list
 * itself). Exactly one of the four is shown.
 */
public class LoadedBox {

    public interface IErrorListener {
        /** The user asked to load again after an error. */
        void reload();
    }

    private final View mContent;
    private final View mLoadBox;
    private final View mEmptyBox;
    private final View mErrorBox;
    private final TextView mErrorText;

    /**
     * @param root a view holding the loaded_box layout
     * @param content the view shown with the result
     */
    public LoadedBox(View root, View content, IErrorListener listener) {
        mContent = content;
        mLoadBox = root.findViewById(R.id.load_box);
        mEmptyBox = root.findViewById(R.id.empty_box);
        mErrorBox = root.findViewById(R.id.error_box);
        mErrorText = root.findViewById(R.id.error_message);
        // root must hold btn_retry. With a null listener the button does nothing.
        root.findViewById(R.id.btn_retry).setOnClickListener(v -> {
            if (listener != null) {
                listener.reload();
            }
        });
    }

    public void load() {
        show(mLoadBox);
    }

    public void empty() {
        show(mEmptyBox);
    }

    public void result() {
        show(mContent);
    }

    public void error(String message) {
        mErrorText.setText(message);
        show(mErrorBox);
    }

    public View getEmptyBox() {
        return mEmptyBox;
    }

    private void show(View shown) {
        // Every other view is set GONE, so a single call of load, empty, result or error switches
        // the state completely.
        for (View v : new View[]{mContent, mLoadBox, mEmptyBox, mErrorBox}) {
            v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
        }
    }
}
