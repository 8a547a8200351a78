/*
 * Dialog fragment that renames a file in place. newInstance stores the path in the fragment
 * arguments, and onCreateDialog reads it back to pick a title and prefill the current name. When
 * the change button is pressed, the typed name is checked, the parent folder is written to
 * MainActivity.renamedialog, and File.renameTo is tried. On success the host activity, attached as
 * OnCompleteListener in onAttach, is notified through renameFromDialog. Every outcome ends in a
 * toast.
 */
package com.sytafen.tosdcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

public class dialog_rename extends DialogFragment {

    String filepath="";
    /**
     * Stays null when the host activity does not implement OnCompleteListener, because the cast
     * failure is caught in onAttach.
     */
    private OnCompleteListener mListener;
    /**
     * Parent folder of the file being renamed. It is set only for a regular file, so the new name
     * is placed in the same folder.
     */
    String path="";
    String title="";

    interface OnCompleteListener {
        void renameFromDialog();
    }

    /**
     * The path goes into the arguments Bundle rather than a field, so the fragment can read it
     * again after being recreated.
     */
    public static dialog_rename newInstance(String filepath) {
        dialog_rename frag = new dialog_rename();
        Bundle args = new Bundle();
        args.putString("filepath", filepath);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Verify that the host activity implements the callback interface
        if (context instanceof Activity) {
            // The cast below fails if the host does not implement OnCompleteListener. The catch
            // swallows that failure, leaving mListener unset.
            Activity activity = (Activity) context;
            try {
                // Instantiate the OnCompleteListener so we can send events to the host
                mListener = (OnCompleteListener) activity;
            } catch (ClassCastException e) {
                // The activity doesn't implement the interface; the exception is thrown and caught here
                try {


                    throw new ClassCastException(activity.toString()
                            + " must implement OnCompleteListener");

                }catch ( Exception ee ){
                    ee.getStackTrace();
                }
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final EditText input = new EditText(getActivity());

        // Lets the text field fill the dialog's content area.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);

        filepath = getArguments().getString("filepath");

        // The type is checked on disk. A file gets the changefile title and the parent folder,
        // while a directory gets only the changedir title and its name. A path that is neither
        // leaves title empty and the field blank.
        if(filepath != null && new File(filepath).isFile()){
            title = getResources().getString(R.string.changefile);
            path=new File(filepath).getParent();
            input.setText(new File(filepath).getName());
        }else if(filepath !=null && new File(filepath).isDirectory()){
            title = getResources().getString(R.string.changedir);
            input.setText(new File(filepath).getName());
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setView(input);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.change), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    // Rejects empty names and names made only of spaces. For example, "   "
                    // becomes "" once spaces are removed, which shows toast_3. Other whitespace,
                    // such as tabs, is not stripped.
                    if (!input.getText().toString().isEmpty() && !input.getText().toString().replace(" ", "").isEmpty()) {
                        File from      = new File(filepath);
                        // Line breaks are flattened. For example, "a\r\nb" becomes "a b", since
                        // carriage returns are dropped and newlines turn into spaces.
                        File to        = new File(path,input.getText().toString().replace("\n", " ").replace("\r", ""));
                        // Set before renameTo runs, so it holds the folder whether or not the
                        // rename succeeds.
                        MainActivity.renamedialog=path;
                        boolean success = from.renameTo(to);
                        if (success) {
                            // Tells the host only after a successful rename.
                            mListener.renameFromDialog();
                            Toast.makeText(getActivity(),getResources().getString(R.string.toast_1), Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_2), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_3), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Any exception in the block, including one from the listener call, shows the
                    // same toast as a failed rename.
                    Toast.makeText(getActivity(), getResources().getString(R.string.toast_2), Toast.LENGTH_LONG).show();
                }


            }
        });
        alertDialogBuilder
                .setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return alertDialogBuilder.create();
    }


}
