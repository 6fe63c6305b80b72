/*
 * Builds a share dialog that offers the current board either as a JPEG snapshot of a view or as
 * SGF text, and hands the chosen form to the system share chooser. The constructor reads the
 * last-used choices from the settings database, renders the given view into a bitmap once, and
 * wires the buttons, checkboxes and tabs back to this object. The tab and checkbox listeners only
 * update fields. onClick on export writes those fields back to settings before sharing, so the
 * next dialog opens with the same choices. Callers construct the dialog and then call show().
 */
package gosu.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import gosu.Board;
import gosu.go.errors.Illegal_Location;
import gosu.sql.GOSU_Settings;
import gosu.sql.Setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import nl.solrotec.gosu.R;

public class Dialog_Share implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final GOSU_Settings db;
    private final Context context;
    private final AppCompatDialog share_dialog;
    private final Board board;
    private final Bitmap image_bitmap;
    /**
     * Starts false and becomes true only when the SHARE_IMAGE setting is true or tab 0 is
     * selected; if the layout lacks the tab views, it stays false and export sends SGF.
     */
    private boolean share_image; //True is Image , False sgf
    private boolean include_labels;
    private boolean include_comment;
    private boolean include_subtrees;

    /**
     * The preview ImageView is sized to this fraction of the captured bitmap, so a 1080x1080 view
     * previews at 540x540, while the shared image keeps full size.
     */
    private final static float preview_scale = 0.5f;

    public Dialog_Share(final Context context, GOSU_Settings db, final View image_view, Board board) {
        this.db = db;
        this.board = board;
        this.context = context;
        include_labels = db.get_setting_boolean(Setting.SHARE_ADD_LABELS);
        include_comment = db.get_setting_boolean(Setting.SHARE_ADD_COMMENT);
        include_subtrees = db.get_setting_boolean(Setting.SHARE_ADD_BRANCHES);

        share_dialog = new AppCompatDialog(context, R.style.Theme_App_AppCompatDialogStyle);
        share_dialog.setContentView(R.layout.dialog_share_tabs);
        share_dialog.setTitle(context.getResources().getString(R.string.dialog_share_title));
        // image_view must already be laid out with a nonzero size, because Bitmap.createBitmap
        // rejects a zero width or height.
        image_bitmap = generate_image(image_view);
        set_image(image_bitmap, R.id.share_image);
        set_button(R.id.button_share_cancel);
        set_button(R.id.button_share_export);
        set_checkbox(R.id.checkbox_include_comment, include_comment);
        set_checkbox(R.id.checkbox_include_labels, include_labels);


        final ViewFlipper tab_content = share_dialog.findViewById(R.id.tab_content);
        final TabLayout tab_layout = share_dialog.findViewById(R.id.tabs);

        // Tab handling needs both the flipper and the tab bar; without them no page switching is
        // wired.
        if (tab_content != null && tab_layout != null) {
            if (db.get_setting_boolean(Setting.SHARE_IMAGE)) {
                share_image = true;
            } else {
                // Child 1 and tab 1 are the SGF page; both move together so header and content
                // agree. This happens before the listener is added, so select() fires no callback.
                tab_content.setDisplayedChild(1);
                TabLayout.Tab tab = tab_layout.getTabAt(1);
                if (tab != null) tab.select();
            }

            tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    tab_content.setDisplayedChild(tab.getPosition());
                    // Position 0 is the image page, and any other position means SGF.
                    Dialog_Share.this.share_image = tab.getPosition() == 0;
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_share_cancel:
                share_dialog.dismiss();
                break;
            case R.id.button_share_export:
                // The choices are stored before sharing, so they persist even if the share itself
                // does nothing.
                db.set_setting(Setting.SHARE_IMAGE, share_image);
                db.set_setting(Setting.SHARE_ADD_LABELS, include_labels);
                db.set_setting(Setting.SHARE_ADD_COMMENT, include_comment);
                db.set_setting(Setting.SHARE_ADD_BRANCHES, include_subtrees);

                if (share_image) {
                    share_image(context, image_bitmap);
                } else {
                    try {
                        // The SGF is built with the current flags; if create_sgf throws
                        // Illegal_Location nothing is shared, but the dialog is still dismissed
                        // below.
                        share_sgf(context, board.create_sgf(include_comment, include_labels, include_subtrees));
                    } catch (Illegal_Location ignored) {
                    }
                }
                share_dialog.dismiss();
                break;
            default:
                break;
        }
    }

    public void show() {
        share_dialog.show();
    }

    private void set_image(Bitmap bitmap, int id) {
        ImageView image = share_dialog.findViewById(id);

        if (image != null) {
            image.setImageBitmap(bitmap);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) image.getLayoutParams();
            // For example, a 700x700 bitmap gives a 350x350 preview; the cast truncates, so 701
            // becomes 350.
            params.width = (int) (bitmap.getWidth() * preview_scale);
            params.height = (int) (bitmap.getHeight() * preview_scale);
            image.setLayoutParams(params);
            image.postInvalidate();
        }
    }

    private Bitmap generate_image(View image_view) {
        // ARGB_8888 uses 4 bytes per pixel, and draw() paints the view's current look into it.
        Bitmap bitmap = Bitmap.createBitmap(image_view.getWidth(), image_view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        image_view.draw(canvas);
        return bitmap;
    }

    private void share_sgf(Context context, String sgf) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, sgf);
        // The SGF travels as an EXTRA_TEXT string, not as an attached file.
        context.startActivity(Intent.createChooser(sharingIntent, "Share sgf"));
    }

    private void share_image(Context context, Bitmap image) {
        // The file name embeds the current date and time in the default locale's format.
        String time = DateFormat.getDateTimeInstance().format(new Date());
        File image_path = new File(context.getFilesDir(), "images");
        File image_file = new File(image_path, "gosu_" + time + ".jpg");
        // The URI is derived before the file exists, since getUriForFile only maps the path;
        // FileProvider throws if the authority or a path covering files/images is not configured.
        Uri contentUri = FileProvider.getUriForFile(context, "nl.solrotec.gosugames.fileprovider", image_file);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        // The JPEG is encoded at quality 80 into memory before the directory check.
        image.compress(Bitmap.CompressFormat.JPEG, 80, bytes);

        try {
            // If the images directory neither exists nor can be created, nothing is written or
            // shared.
            if (image_path.exists() || image_path.mkdirs()) {
                try (FileOutputStream file_stream = new FileOutputStream(image_file)) {
                    file_stream.write(bytes.toByteArray());
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, contentUri);
                // Grants the receiving app read access to the content URI; setFlags replaces any
                // flags already set on the intent.
                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                context.startActivity(Intent.createChooser(share, "Share Image"));
            }
        } catch (IOException e) {
            // failed saving image
        }
    }

    private void set_button(int button_id) {
        Button button = share_dialog.findViewById(button_id);
        if (button != null) {
            // Both buttons share this object as listener, and onClick tells them apart by view id.
            button.setOnClickListener(this);
        }
    }

    private void set_checkbox(int checkbox_id, boolean selected) {
        CheckBox checkbox = share_dialog.findViewById(checkbox_id);
        if (checkbox != null) {
            // The stored value is applied before the listener is attached, so the initial state
            // triggers no callback.
            checkbox.setChecked(selected);
            checkbox.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean is_checked) {
        // There is no branches checkbox, so include_subtrees keeps the value read from settings.
        switch (checkbox.getId()) {
            case R.id.checkbox_include_comment:
                include_comment = is_checked;
                break;
            case R.id.checkbox_include_labels:
                include_labels = is_checked;
                break;
            default:
                break;
        }
    }
}
