/*
 * Shows a list of directory entries as cards in a RecyclerView and lets the user select, open,
 * rename and delete them. Binding fills in the name, size, file count and icon, and colors the
 * text red when selected, grey for names starting with a dot, and default otherwise. Selection
 * state is shared with MainActivity: checkbox changes keep the static MainActivity.SDCard path
 * list, the activity's sizeSelectedFile total and its counter_text in step. Tapping a card opens a
 * directory through the activity or toggles a file's checkbox. A long press opens a popup menu
 * with rename, done through dialog_rename, and delete, which removes the entry from disk, from the
 * selection and from dirData.
 */
package com.sytafen.tosdcard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    /**
     * The caller's list is kept as the same reference, not copied, so removing a deleted row here
     * also shrinks the list the activity passed in.
     */
    private ArrayList<directory> dirData;
    /**
     * Default text colors of the row layout. Each ViewHolder constructor writes them, so every new
     * holder overwrites the previous values. Binding and unchecking use them to reset a row after
     * it was drawn red or grey.
     */
    private ColorStateList originColorTitle;
    private ColorStateList originColorSizable;
    /**
     * Listeners cast this to MainActivity, and to FragmentActivity for the rename dialog, so
     * passing any other Activity fails with a ClassCastException on first use.
     */
    private Activity activity;

    /**
     * constructor set save the data that contain information for create design
     *
     * @param a the activity called
     * @param jData data information
     */
    MyAdapter(Activity a, ArrayList<directory> jData) {
        this.dirData = jData;
        this.activity=a;

    }


    /**
     * in this method will inflate the R.layout.my_videos_view that contain the design off cardView
     *
     *
     * @param parent the ViewGroup parent
     * @param viewType the TYPE number for the view to create
     * @return ViewHolder of cardView
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the returned view to the list itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_videos_view, parent, false);

        return new ViewHolder(v);
    }

    /**
     * Inside this method will set all data to specific view as you create the design display
     *
     *
     * @param holder ViewHolder off design
     * @param position the Data position inside the list data
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Final so the checkbox listener created below captures this row's entry rather than
        // reading the list again.
        final directory dirInfo = dirData.get(position);
        // A recycled holder still carries the previous row's listener. Without clearing it,
        // setChecked further down would fire that listener and change the old entry, SDCard and
        // the size total.
        holder.checkbox.setOnCheckedChangeListener(null);
        holder.getname.setText(dirInfo.getFilename());
        holder.size.setText(Formatter.formatShortFileSize(activity, dirInfo.getTotalSize()));
        // Count text is shown only for directories. For example, 3 gives "3 " plus the files
        // string, while 1 or 0 uses the singular file string, because only counts above 1 take the
        // plural. A plain file shows an empty string.
        holder.file.setText((dirInfo.isDirectory()) ? String.valueOf(dirInfo.getHowManyFiles()) + (dirInfo.getHowManyFiles() > 1 ? " " + activity.getResources().getString(R.string.files) : " " + activity.getResources().getString(R.string.file)) : "");

        // A name whose first character is a dot, such as ".thumbnails", is drawn grey.
        // Lower-casing does not change where the dot is found.
        if (dirInfo.getFilename().toLowerCase().indexOf(".") == 0) {

            holder.getname.setTextColor(ContextCompat.getColor(activity, R.color.grey));
            holder.size.setTextColor(ContextCompat.getColor(activity, R.color.grey));
        }
        // Red for a checked entry wins over grey. Every branch sets a color explicitly, because a
        // recycled view otherwise keeps the color of the row it showed before.
        if (dirInfo.isChecked()) {
            holder.getname.setTextColor(Color.RED);
            holder.size.setTextColor(Color.RED);
        } else {
            if (dirInfo.getFilename().indexOf(".") == 0) {

                holder.getname.setTextColor(ContextCompat.getColor(activity, R.color.grey));
                holder.size.setTextColor(ContextCompat.getColor(activity, R.color.grey));
            } else {
                holder.getname.setTextColor(originColorTitle);
                holder.size.setTextColor(originColorSizable);
            }
        }
        // Picks the icon from the entry's stored isDirectory flag, not from the disk.
        if (!dirInfo.isDirectory())
            holder.imagedir.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.files_00));
        else
            holder.imagedir.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.folder_00));

        // Restored while no listener is attached, so rebinding a selected row does not add its
        // size to the total again.
        holder.checkbox.setChecked(dirInfo.isChecked());
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the state in the entry so it survives scrolling and view recycling.
                dirInfo.setChecked(isChecked);

                if(isChecked)
                {
                    holder.getname.setTextColor(Color.RED);
                    holder.size.setTextColor(Color.RED);
                    // The contains check keeps SDCard free of duplicate paths. The size, though,
                    // is added on every check and subtracted on every uncheck, so the total
                    // follows the checked entries. For example, checking 2 MB and 3 MB files shows
                    // 5 MB, and unchecking the first leaves 3 MB. getTotalSize returns a Long, so
                    // a null size throws here when unboxed.
                    if (!MainActivity.SDCard.contains(dirInfo.getPath()))
                        MainActivity.SDCard.add(dirInfo.getPath());

                    ((MainActivity)activity).sizeSelectedFile += dirInfo.getTotalSize();
                    ((MainActivity)activity).counter_text.setText(Formatter.formatShortFileSize(activity, ((MainActivity)activity).sizeSelectedFile));

                }
                else
                {
                    // Unchecking restores grey for dot names, or the captured default colors
                    // otherwise.
                    if (dirInfo.getFilename().indexOf(".") == 0) {

                        holder.getname.setTextColor(ContextCompat.getColor(activity, R.color.grey));
                        holder.size.setTextColor(ContextCompat.getColor(activity, R.color.grey));
                    } else {
                        holder.getname.setTextColor(originColorTitle);
                        holder.size.setTextColor(originColorSizable);
                    }
                    if (MainActivity.SDCard.contains(dirInfo.getPath()))
                        MainActivity.SDCard.remove(dirInfo.getPath());

                    ((MainActivity)activity).sizeSelectedFile -= dirInfo.getTotalSize();
                    ((MainActivity)activity).counter_text.setText(Formatter.formatShortFileSize(activity, ((MainActivity)activity).sizeSelectedFile));

                    // Once the last path leaves SDCard, the activity's own checkbox is cleared as
                    // well.
                    if (MainActivity.SDCard.size() == 0)
                        ((MainActivity)activity).checkbox.setChecked(false);
                }
            }
        });

    }

    /**
     * return the number off data inside of list
     *
     *
     * @return an Integer number
     */
    @Override
    public int getItemCount() {

        // One card per entry in dirData.
        return dirData.size();
    }

    /**
     * Inner class of ViewHolder that have all content off the design
     *
     *
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener  {
        /**
         * Views of one card, looked up once here so binding does no findViewById.
         */
        private TextView getname;
        private TextView size;
        private TextView  file;
        private ImageView imagedir;
        private CardView card_view;
        private CheckBox checkbox;
        /**
         * Constructor that set view to Holder
         *
         *
         * @param v that have all view off design that inflate before
         *
         */
        ViewHolder(View v) {
            super(v);
            getname = (TextView) v.findViewById(R.id.getname);
            size = (TextView) v.findViewById(R.id.size);
            file = (TextView) v.findViewById(R.id.file);
            card_view = (CardView) v.findViewById(R.id.card_view);
            checkbox = (CheckBox) v.findViewById(R.id.checkbox);
            imagedir = (ImageView) v.findViewById(R.id.imagedir);

            // Writes the adapter-wide default colors from this card before any binding has changed
            // them.
            originColorTitle=getname.getTextColors();
            originColorSizable=size.getTextColors();
            // Both callbacks are registered on the card itself, and each one checks the view id
            // before acting.
            card_view.setOnClickListener(this);
            card_view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so rows shifted by a deletion still map to the
            // right entry.
            final directory fPath = dirData.get(getAdapterPosition());

            if (v.getId() == R.id.card_view) {

                // Hands the directory path to the activity's LoadFiles and then calls
                // LoadDirectory, in that order.
                if(fPath.isDirectory()){
                    ((MainActivity)activity).LoadFiles(fPath.getPath(),false);
                    ((MainActivity)activity).LoadDirectory();
                }else{

                    // Only acts when the path is still a regular file on disk. A file that has
                    // vanished since the list was built does nothing.
                    if(new File(fPath.getPath()).isFile()) {
                        // Found under the clicked card view, which is this holder's card.
                        final TextView getname = (TextView) v.findViewById(R.id.getname);
                        final TextView size = (TextView) v.findViewById(R.id.size);
                        final CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox);

                        // setChecked fires the box's listener, which alone adds or takes off the
                        // size.
                        if (fPath.isChecked()) {
                            fPath.setChecked(false);
                            checkbox.setChecked(fPath.isChecked());

                            if (fPath.getFilename().indexOf(".") == 0) {

                                getname.setTextColor(ContextCompat.getColor(activity, R.color.grey));
                                size.setTextColor(ContextCompat.getColor(activity, R.color.grey));
                            } else {
                                getname.setTextColor(originColorTitle);
                                size.setTextColor(originColorSizable);
                            }
                            // The checkbox listener already removed the path, so the contains
                            // guard makes this a no-op rather than a second removal.
                            if (MainActivity.SDCard.contains(fPath.getPath()))
                                MainActivity.SDCard.remove(fPath.getPath());

                            ((MainActivity)activity).counter_text.setText(Formatter.formatShortFileSize(activity, ((MainActivity)activity).sizeSelectedFile));

                            // Same rule as in the listener: an empty selection clears the
                            // activity's checkbox.
                            if (MainActivity.SDCard.size() == 0)
                                ((MainActivity)activity).checkbox.setChecked(false);
                        } else {
                            fPath.setChecked(true);
                            checkbox.setChecked(fPath.isChecked());
                            getname.setTextColor(Color.RED);
                            size.setTextColor(Color.RED);
                            // Already added by the listener fired from setChecked, so the guard
                            // only prevents a duplicate.
                            if (!MainActivity.SDCard.contains(fPath.getPath()))
                                MainActivity.SDCard.add(fPath.getPath());

                            ((MainActivity)activity).counter_text.setText(Formatter.formatShortFileSize(activity, ((MainActivity)activity).sizeSelectedFile));
                        }
                    }
                }
            }
        }
        @Override
        public boolean onLongClick(View v) {

            // Entry for the row at long-press time. The menu callbacks below capture it.
            final directory fPath = dirData.get(getAdapterPosition());

            if (v.getId() == R.id.card_view) {
                // The menu is anchored to this holder's card, whichever child view was pressed.
                PopupMenu popup = new PopupMenu(activity, card_view);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

                // Rename is hidden for entries that are directories on disk at the moment of the
                // press.
                if(new File(fPath.getPath()).isDirectory()){
                    popup.getMenu().findItem(R.id.menu_rename).setVisible(false);

                }
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        if(item.getItemId() == R.id.menu_rename){

                            // The dialog receives the path through newInstance. It is made
                            // non-cancelable so only its buttons close it, and on success it calls
                            // back into the host activity.
                            if( new File(fPath.getPath()).isFile()){
                                FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                                dialog_rename alertDialog = dialog_rename.newInstance(fPath.getPath());
                                alertDialog.setCancelable(false);
                                alertDialog.show(fm, "fragment_alert");
                            }

                        }
                        else if(item.getItemId() == R.id.menu_delete) {

                            // Delete only proceeds when the path still exists. Otherwise the menu
                            // closes without change.
                            if ( new File(fPath.getPath()).exists()) {

                                SharedPreferences sharedPref = activity.getSharedPreferences(activity.getResources().getString(R.string.pref_appname), Activity.MODE_PRIVATE);
                                // The flag defaults to true, so a fresh install asks for
                                // confirmation. Only a stored false deletes at once.
                                if (!sharedPref.getBoolean(activity.getResources().getString(R.string.pref_dd), true)) {
                                    try {
                                        // If the path is still present after the recursive delete,
                                        // the throw skips the selection and list updates below.
                                        deleteRecursive(new File(fPath.getPath()));
                                        if (new File(fPath.getPath()).exists())
                                            throw new IllegalStateException(fPath.getPath());
                                        // Selection cleanup runs only when the entry was selected,
                                        // so the size is subtracted once and never for unselected
                                        // rows.
                                        if (MainActivity.SDCard.contains(fPath.getPath())) {
                                            MainActivity.SDCard.remove(fPath.getPath());
                                            ((MainActivity)activity).sizeSelectedFile -= fPath.getTotalSize();
                                            ((MainActivity)activity).counter_text.setText(Formatter.formatShortFileSize(activity, ((MainActivity)activity).sizeSelectedFile));
                                        }

                                        // Remove from the list, then notify. The position is read
                                        // once, as it is gone after notifyItemRemoved. The range
                                        // change rebinds the following rows so their positions
                                        // match the shortened list.
                                        int position = getAdapterPosition();
                                        dirData.remove(position);
                                        notifyItemRemoved(position);
                                        notifyItemRangeChanged(position, dirData.size());
                                    } catch (Exception e) {
                                        // Any exception, such as a path still on disk after the
                                        // delete, skips the list update, so the row stays visible.
                                        e.getStackTrace();
                                    }

                                } else {
                                    // The confirmation text is HTML. It names the type (directory
                                    // or file), puts the name and formatted size in bold, and for
                                    // a directory also gives its file count.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    Spanned msg;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // N is 24; M is 23

                                        msg = Html.fromHtml(activity.getResources().getString(R.string.dialog_dc_1) +
                                                (((fPath.isDirectory())) ?
                                                        " " + activity.getResources().getString(R.string.image_dirfile) :
                                                        " " + activity.getResources().getString(R.string.file)) + " " + activity.getResources().getString(R.string.dialog_dc_2) + " : <b>" + new File(fPath.getPath()).getName() + "</b> " +
                                                        activity.getResources().getString(R.string.dialog_dc_3) + " : <b>" + Formatter.formatShortFileSize(activity, fPath.getTotalSize()) + ((fPath.isDirectory()) ?
                                                        "</b> " + activity.getResources().getString(R.string.dialog_dc_4) + " <b>" + String.valueOf(fPath.getHowManyFiles()) + " " + activity.getResources().getString(R.string.files) + "</b>" : "</b>"), Html.FROM_HTML_MODE_LEGACY);

                                    } else {
                                        msg = Html.fromHtml(activity.getResources().getString(R.string.dialog_dc_1) +
                                                (((fPath.isDirectory())) ?
                                                        " " + activity.getResources().getString(R.string.image_dirfile) :
                                                        " " + activity.getResources().getString(R.string.file)) + " " + activity.getResources().getString(R.string.dialog_dc_2) + " : <b>" + new File(fPath.getPath()).getName() + "</b> " +
                                                        activity.getResources().getString(R.string.dialog_dc_3) + " : <b>" + Formatter.formatShortFileSize(activity, fPath.getTotalSize()) + ((fPath.isDirectory()) ?
                                                        "</b> " + activity.getResources().getString(R.string.dialog_dc_4) + " <b>" + String.valueOf(fPath.getHowManyFiles()) + " " + activity.getResources().getString(R.string.files) + "</b>" : "</b>"));
                                    }
                                    // With setCancelable false, tapping outside or pressing back
                                    // does not close the dialog, so the user must choose agree or
                                    // cancel.
                                    builder.setMessage(msg)

                                            // Add action buttons
                                            .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        // Same steps as the no-confirmation branch: delete,
                                                        // verify the path is gone, drop it from the
                                                        // selection, then remove the row.
                                                        deleteRecursive(new File(fPath.getPath()));
                                                        if (new File(fPath.getPath()).exists())
                                                            throw new IllegalStateException(fPath.getPath());
                                                        if (MainActivity.SDCard.contains(fPath.getPath())) {
                                                            MainActivity.SDCard.remove(fPath.getPath());
                                                            ((MainActivity)activity).sizeSelectedFile -= fPath.getTotalSize();
                                                            ((MainActivity)activity).counter_text.setText(Formatter.formatShortFileSize(activity, ((MainActivity)activity).sizeSelectedFile));
                                                        }

                                                        // Read when agree is tapped, so the index reflects
                                                        // any rows removed while the dialog was open.
                                                        int position = getAdapterPosition();
                                                        dirData.remove(position);
                                                        notifyItemRemoved(position);
                                                        notifyItemRangeChanged(position, dirData.size());
                                                    } catch (Exception e) {
                                                        e.getStackTrace();
                                                    }
                                                }
                                            })
                                            .setCancelable(false)
                                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.create().show();
                                }
                            }

                        }
                        return true;
                    }
                });
                popup.show();
            }

            // Handled when the menu showed, so that the card is not clicked too.
            return v.getId() == R.id.card_view;
        }
    }

    /**
     * Inner private method that delete full directory or file
     *
     *
     * @param fileOrDirectory directory or file to delete
     */
    private void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first, depth first, because File.delete does not remove a directory
        // that still has entries. listFiles returns null for an unreadable directory, in which
        // case only the directory itself is tried.
        if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null)
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        // A toast is shown for every entry tried, not once per call. For example, a folder holding
        // two files produces three toasts.
        boolean deleted = fileOrDirectory.delete();
        if(deleted)
            Toast.makeText(activity, activity.getResources().getString(R.string.toast_7), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(activity, activity.getResources().getString(R.string.toast_8), Toast.LENGTH_SHORT).show();
    }


}
