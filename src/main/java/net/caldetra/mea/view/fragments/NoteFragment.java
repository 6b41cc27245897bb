/*
 * Provides the screen for writing, editing, sharing and deleting the rich-text note of one event,
 * shown either inside a dialog or as a fragment on the back stack. The event is loaded by id into
 * a static field. onStart picks edit mode when that event already has a note that is not deleted,
 * fills the editor, and wires the share, delete, formatting and save controls. While the user
 * types, a text-change listener keeps the static cache, the unsaved-changes flag, the share icon
 * and the save button up to date. Saving or deleting writes through the DAO session, starts a
 * user-data sync and then calls leave(), which clears the cache and either dismisses the dialog or
 * pops the back stack.
 */
package net.caldetra.mea.view.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.richeditor.RichEditor;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.refac.user.UserDataController;
import net.caldetra.mea.interfaces.menu.MenuSetupNotifier;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.Note;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.CustomFilter;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.NoteExporter;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;

/**
 * Implements MenuSetupNotifier so that MainMenuFragment can call menuIsCreated. onStart registers
 * this instance and leave() unregisters it.
 */
public class NoteFragment extends MeaFragment implements MenuSetupNotifier
{
    private static final String TAG = "NoteFragment";
    /**
     * Static, so getName and setName share one value across all instances of this fragment.
     */
    private static String mName;
    /**
     * Static, so an instance built with the no-argument constructor during recreation still sees
     * the event loaded by the last id constructor. It is null when that load found nothing.
     */
    private static Event event;
    private RelativeLayout layout;
    private RichEditor richEditor;
    private MeaIcoMoonTextView shareIcon;
    private MeaIcoMoonTextView deleteIcon;
    /**
     * Static, so the typed text outlives this instance: a recreated fragment reads it back in
     * onStart and onResume. leave() and opening a note by id clear it.
     */
    private static String cache = "";
    /**
     * Set to true only in onStart, when the event has a stored note that is not deleted. It
     * controls whether share and delete are shown, whether the date line appears, what the editor
     * starts with and which rule the save button follows.
     */
    private boolean editMode = false;
    /**
     * In edit mode this first holds the localized display date, or the exception message if
     * parsing failed. The share handler then overwrites it with a sortable timestamp.
     */
    private String noteDate;
    /**
     * Holds the stored note text and serves as the baseline for closeWithChanges. It stays empty
     * in creation mode, so any non-blank text counts as a change.
     */
    private String origin = "";
    /**
     * True while the editor text differs from origin. close() then asks for confirmation, and in
     * edit mode it is the only thing that enables saving. saveNote resets it.
     */
    private boolean closeWithChanges = false;
    /**
     * Computed once per instance from mColors when the field initializers run. It is the contrast
     * color adjusted by 0.75 and is used for the disabled save label.
     */
    private int inactiveColor = mColors
            .changeColorContrast(mColors.getCorporateContrastColor(), 0.75f);
    private int activeColor = mColors.getCorporateContrastColor();

    /**
     * Called by leave() just before the dialog is dismissed. It is not called when the fragment is
     * popped from the back stack.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    public NoteFragment()
    {
    }

    /**
     * Clears the static cache first, so that unsaved text from a previously opened note is not
     * shown for this event. It then loads the event by id. If no event is found, errorHandling
     * runs here, and onStart will call it again because event is still null.
     */
    public NoteFragment(long EventId)
    {
        if (event != null)
        {
            event = null;

        }
        cache = "";
        event = mDaoSession.getEventDao().load(EventId);
        if (event == null)
        {
            errorHandling();
        }
    }
    /**
     * Replaces the menu button with a close button. Closing therefore goes through close(), which
     * asks about unsaved changes.
     */
    @Override
    public void menuIsCreated() {
        super.menuIsCreated();

        disableMenuButton();
        enableLeftMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }

    @Override
    public void menuSetupError() {
        super.menuSetupError();
    }

    /**
     * Register this before leave() runs. It only fires when the fragment is shown as a dialog.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener)
    {
        onDismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // With resize mode, the window shrinks above the keyboard, so the editor and the
        // formatting bar stay visible while typing.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        layout = (RelativeLayout) inflater.inflate(R.layout.note, container, false);

        return layout;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // All setup depends on the loaded event. Without it, the screen is not built and
        // errorHandling runs instead.
        if (event != null)
        {
            // Registers for menu callbacks. leave() removes this registration again.
            MainMenuFragment.addMenuNotifier(this);

            final Note note = event.getNote();
            // A note flagged as deleted is treated like a missing one, so the screen opens in
            // creation mode. Saving then revives that same note in saveNote.
            if (note != null && !note.getDeleted())
            {
                editMode = true;

                // The stored note text is always the baseline. A non-empty cache holds unsaved
                // text from before a recreation, so it is shown and counts as a change when it
                // differs from the stored text.
                if (cache.isEmpty())
                {
                    origin = event.getNote().getText();
                    cache = origin;
                }
                else
                {
                    origin = event.getNote().getText();
                    closeWithChanges = !cache.equals(origin);
                }
            }

            Log.d(TAG, editMode ? "Edit Mode" : "Creation mode");

            // The tracked screen path includes the event id, so views are recorded per event.
            mPiwikTracker
                    .trackScreenView("note-detail/" + event.getId(), event.getName(),
                                     mActivity.getApplicationContext());

            layout.findViewById(R.id.createANoteRelativeLaylout)
                    .setBackgroundColor(mColors.getBackgroundColor());
            TextView title = setTitle(
                    L.get(LKey.NOTES_DETAIL_NAV_ITEM_TITLE));
            title.setTextColor(mColors.getCorporateContrastColor());
            disableMenuButton();
            disableBackButton();

            // Sets the same close handler as menuIsCreated. Both paths lead to close().
            enableLeftMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });

            shareIcon = (MeaIcoMoonTextView) layout.findViewById(R.id.share);
            deleteIcon = (MeaIcoMoonTextView) layout.findViewById(R.id.delete);

            shareIcon.setTextColor(mColors.getCorporateBackgroundColor());
            deleteIcon.setTextColor(mColors.getCorporateBackgroundColor());

            shareIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // With no date yet or no stored note, the current time is used. Otherwise the
                    // note's stored time is parsed again, so the localized display date from
                    // onStart is replaced by a sortable one before export. A parse failure keeps
                    // the earlier value.
                    if (!Utils.hasContent(noteDate) || note == null)
                    {
                        noteDate = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                .format(new Date());
                    }
                    else
                    {
                        // The locale comes from the app's language preference, not from the
                        // device.
                        final Locale locale = new Locale(
                                GlobalPreferences.getInstance().getCurrentLanguage());
                        try
                        {
                            noteDate = Format
                                    .createSimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale)
                                    .format(Format.ORIGIN_DATE_TIME_FORMAT.parse(note.getTime()));
                        } catch (ParseException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Hides the keyboard before handing over to the exporter.
                    InputMethodManager inputMethodManager = (InputMethodManager) Controller
                            .getInstance().getCurrentActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(layout.getWindowToken(), 0);

                    // Exports the current editor HTML rather than the stored text, so edits that
                    // are not saved yet are shared too.
                    NoteExporter.INSTANCE
                            .sendNoteFromEvent(event.getName(), noteDate, richEditor.getHtml());
                }
            });
            deleteIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    delete();
                }
            });

            final TextView eventNameView = (TextView) layout.findViewById(R.id.eventName);

            eventNameView.setText(event.getName());
            eventNameView.setTextColor(mColors.getLighterFontColor());
            eventNameView.setTypeface(TypeFaces.mBold);

            // In creation mode both icons start hidden. The text-change listener shows share again
            // once the text is not blank, while delete stays hidden.
            if (!editMode)
            {
                shareIcon.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.GONE);
            }
            else
            {
                try
                {
                    final Locale locale = new Locale(
                            GlobalPreferences.getInstance().getCurrentLanguage());
                    // "DMY" selects a day-first, 24-hour pattern, and any other value selects
                    // month-first with AM/PM. For example, 14:30 on 5 March gives the day name,
                    // "5. March", the year and "14:30"; the other pattern gives "March 5.", the
                    // year and "2:30 PM".
                    if (GlobalPreferences.getInstance().getDateFormat().equals("DMY"))
                    {
                        noteDate = Format
                                .createSimpleDateFormat("EEEE, d. MMMM yyyy, HH:mm", locale)
                                .format(Format.ORIGIN_DATE_TIME_FORMAT.parse(note.getTime()));
                    }
                    else
                    {
                        noteDate = Format
                                .createSimpleDateFormat("EEEE, MMMM d. yyyy, h:mm a", locale)
                                .format(Format.ORIGIN_DATE_TIME_FORMAT.parse(note.getTime()));
                    }
                } catch (ParseException e)
                {
                    e.printStackTrace();
                    // On a parse failure, the exception message is shown in place of the date.
                    noteDate = e.getMessage();
                }

                // This local TextView hides the field of the same name, so this.noteDate is needed
                // to read the string.
                final TextView noteDate = (TextView) layout.findViewById(R.id.noteDate);
                noteDate.setText(this.noteDate);
                noteDate.setTextColor(mColors.getLighterFontColor());
                noteDate.setVisibility(View.VISIBLE);
            }

            layout.findViewById(R.id.controls).setBackgroundColor(mColors.getLighterBackgroundColor());

            richEditor = (RichEditor) layout.findViewById(R.id.richDescription);
            richEditor.setBackgroundColor(mColors.getLighterBackgroundColor());
            richEditor.setOnInitialLoadListener(new RichEditor.AfterInitialLoadListener() {
                @Override
                public void onAfterInitialLoad(boolean b) {
                    if (b) {
                        // Bind the save button once the editor has loaded inside a dialog
                        if (getDialog() != null) {
                            initSendBtn();

                            InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(
                                    Activity.INPUT_METHOD_SERVICE);
                            // Once the editor has loaded inside a dialog, this brings up the
                            // keyboard.
                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        }
                    }
                }
            });

            // Runs before the editor gets its content. This also covers the case where the load
            // listener never fires or the fragment is not a dialog.
            initSendBtn();

            // Load inputed Text
            if(editMode && note != null){
                // In edit mode the cache holds either the stored text or unsaved text from before
                // a recreation. Creation mode starts empty here, but onResume may restore cached
                // text later.
                richEditor.setHtml(cache);
            }else{
                richEditor.setHtml("");
            }

            // The formatting and list buttons act only while the editor has focus, so focusing
            // here makes them usable right away.
            richEditor.focusEditor();

            // Must run after the editor has its content, because the initial button states are
            // read from getHtml().
            buildControlls();
        }
        else
        {
            errorHandling();
        }
    }

    /**
     * A button's on/off state exists only as its text color: the link color means active and the
     * lighter font color means inactive. changeButtonState writes that color and isButtonActive
     * reads it back. This method sets the starting states from the end of the current HTML, then
     * wires undo, redo, the formatting and list buttons, and the text-change listener.
     */
    private void buildControlls(){


        final MeaIcoMoonTextView boldButton = (MeaIcoMoonTextView) layout.findViewById(R.id.action_bold);
        final MeaIcoMoonTextView underlineButton = (MeaIcoMoonTextView) layout.findViewById(R.id.action_underline);
        final MeaIcoMoonTextView italicButton = (MeaIcoMoonTextView) layout.findViewById(R.id.action_italic);
        final MeaIcoMoonTextView olList = (MeaIcoMoonTextView) layout.findViewById(R.id.action_insert_numbers);
        final MeaIcoMoonTextView ulList = (MeaIcoMoonTextView) layout.findViewById(R.id.action_insert_bullets);

        //set default state
        changeButtonState(boldButton, false);
        changeButtonState(underlineButton, false);
        changeButtonState(italicButton, false);
        changeButtonState(olList, false);
        changeButtonState(ulList, false);

        // Only the end of the HTML is checked. For "<b>a</b>b", the HTML ends in "b", so bold
        // starts inactive even though part of the text is bold.
        if(richEditor.getHtml().endsWith("</b></div>") || richEditor.getHtml().endsWith("</b>")){
            changeButtonState(boldButton, true);
        }
        if(richEditor.getHtml().endsWith("</u></div>") || richEditor.getHtml().endsWith("</u>")){
            changeButtonState(underlineButton, true);
        }
        if(richEditor.getHtml().endsWith("</i></div>") || richEditor.getHtml().endsWith("</i>")){
            changeButtonState(italicButton, true);
        }

        // When two closing tags are nested at the very end, such as "</i></b>", both buttons are
        // marked active.
        if(richEditor.getHtml().endsWith("</i></b>") || richEditor.getHtml().endsWith("</b></i>")){
            changeButtonState(italicButton, true);
            changeButtonState(boldButton, true);
        }
        if(richEditor.getHtml().endsWith("</u></b>") || richEditor.getHtml().endsWith("</b></u>")){
            changeButtonState(underlineButton, true);
            changeButtonState(boldButton, true);
        }
        if(richEditor.getHtml().endsWith("</i></u>") || richEditor.getHtml().endsWith("</u></i>")){
            changeButtonState(underlineButton, true);
            changeButtonState(italicButton, true);
        }

        // HTML ending in a closing list tag, either alone or combined with a closing bold,
        // underline or italic tag, marks the matching list button active.
        if(richEditor.getHtml().endsWith("</b></ul>") || richEditor.getHtml().endsWith("</ul></b>") ||
           richEditor.getHtml().endsWith("</u></ul>") || richEditor.getHtml().endsWith("</ul></u>") ||
           richEditor.getHtml().endsWith("</i></ul>") || richEditor.getHtml().endsWith("</ul></i>") ||
           richEditor.getHtml().endsWith("</ul>")
        ){
            changeButtonState(ulList, true);
        }

        if(richEditor.getHtml().endsWith("</b></ol>") || richEditor.getHtml().endsWith("</ol></b>") ||
           richEditor.getHtml().endsWith("</u></ol>") || richEditor.getHtml().endsWith("</ol></u>") ||
           richEditor.getHtml().endsWith("</i></ol>") || richEditor.getHtml().endsWith("</ol></i>") ||
           richEditor.getHtml().endsWith("</ol>")
                ){
            changeButtonState(olList, true);
        }

        // Undo and redo have no toggled state, so they are always drawn in the inactive color.
        changeButtonState(layout.findViewById(R.id.action_undo), false);
        changeButtonState(layout.findViewById(R.id.action_redo), false);

        // Undo and redo are passed straight to the editor's own history, with no focus check.
        layout.findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                richEditor.undo();
            }
        });
        layout.findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                richEditor.redo();
            }
        });
        // The starting state is read once, when the listener is created after the default and
        // initial colors above are set. From then on it flips on each click. A click without
        // editor focus changes neither the formatting nor the color.
        boldButton.setOnClickListener(new View.OnClickListener() {
            boolean isActive = isButtonActive(boldButton);

            @Override
            public void onClick(View v) {
                if(richEditor.hasFocus()) {
                    richEditor.setBold();

                    TextView textField = (TextView) v;
                    if (!isActive) {
                        textField.setTextColor(mColors.getCorporateLinkColor());
                    } else {
                        textField.setTextColor(mColors.getLighterFontColor());
                    }
                    isActive = !isActive;
                }
            }
        });

        // Follows the same pattern as the bold button: the state is read once and flipped only
        // when the editor has focus.
        italicButton.setOnClickListener(new View.OnClickListener() {
            boolean isActive = isButtonActive(italicButton);
            @Override
            public void onClick(View v) {
                if(richEditor.hasFocus()) {
                    richEditor.setItalic();

                    TextView textField = (TextView) v;
                    if (!isActive) {
                        textField.setTextColor(mColors.getCorporateLinkColor());
                    } else {
                        textField.setTextColor(mColors.getLighterFontColor());
                    }
                    isActive = !isActive;
                }
            }
        });

        // Follows the same pattern as the bold button, applied to underline.
        underlineButton.setOnClickListener(new View.OnClickListener() {
            boolean isActive = isButtonActive(underlineButton);
            @Override
            public void onClick(View v) {
                if(richEditor.hasFocus()) {
                    richEditor.setUnderline();

                    TextView textField = (TextView) v;
                    if (!isActive) {
                        textField.setTextColor(mColors.getCorporateLinkColor());
                    } else {
                        textField.setTextColor(mColors.getLighterFontColor());
                    }
                    isActive = !isActive;
                }
            }
        });

        // List buttons read their state from the color on every click instead of keeping a field,
        // because the text-change listener below can reset their color.
        ulList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(richEditor.hasFocus()) {
                    boolean isActive = isButtonActive(ulList);

                    if(richEditor.hasFocus()) {
                        richEditor.setBullets();
                        changeButtonState(ulList, !isActive);
                    }
                }
            }
        });

        // Mirrors the bullet button for numbered lists.
        olList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(richEditor.hasFocus()) {
                    boolean isActive = isButtonActive(olList);

                    if(richEditor.hasFocus()) {
                        richEditor.setNumbers();
                        changeButtonState(olList, !isActive);
                    }
                }
            }
        });

        // Every editor change goes through this listener. It filters out emoji, tracks unsaved
        // changes and the cache, and refreshes the share icon, save button and list buttons.
        richEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {

                // Filter out Emoji's
                richEditor.setOnTextChangeListener(null);
                String filteredHtml = CustomFilter.filterEmoji(richEditor.getHtml());
                if (!filteredHtml.equals(richEditor.getHtml())) {
                    richEditor.setHtml(filteredHtml);
                }
                richEditor.setOnTextChangeListener(this);

                // For blank or whitespace-only text, only the share icon is hidden. The cache and
                // closeWithChanges keep their previous values.
                if (text != null && !text.trim().isEmpty()) {

                    // Compares the listener's text with the stored baseline. Typing and then
                    // restoring the exact original text clears the flag again.
                    if (!origin.equals(text)){
                        closeWithChanges = true;
                    }else{
                        closeWithChanges = false;
                    }

                    // cache the current text
                    cache = text;
                    shareIcon.setVisibility(View.VISIBLE);
                    // Add left padding to the share icon when the delete icon is hidden
                    if(deleteIcon.getVisibility() == View.GONE){
                        float paddingDp = 16;
                        final Resources r = mActivity.getResources();
                        float px = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                paddingDp,
                                r.getDisplayMetrics()
                        );
                        shareIcon.setPadding((int) (px + 0.5f), 0, 0, 0);
                    }
                }
                else
                {
                    shareIcon.setVisibility(View.GONE);
                }
                // Re-evaluates the save button after every change, because the content and
                // closeWithChanges may both have moved.
                initSendBtn();

                // Reset the list buttons
                if(text.split("</ol><div><br>").length % 2 == 0){
                    changeButtonState(olList, false);
                }
                if(text.split("</ul><div><br>").length % 2 == 0){
                    changeButtonState(ulList, false);
                }
            }
        });
    }

    /**
     * Casts to TextView, so every view passed in must be a TextView, undo and redo included.
     */
    private void changeButtonState(View button, boolean active){
        TextView textField = (TextView) button;
        if (active) {
            textField.setTextColor(mColors.getCorporateLinkColor());
        } else {
            textField.setTextColor(mColors.getLighterFontColor());
        }
    }

    /**
     * The state is active only when the current color exactly equals the link color.
     */
    private boolean isButtonActive(View button){
        TextView textField = (TextView) button;
        int currentTextColor = textField.getCurrentTextColor();
           return  currentTextColor == mColors.getCorporateLinkColor();
    }

    /**
     * Returns the static name, which all instances share.
     */
    @Override
    public String getName()
    {
        return mName;
    }

    @Override
    public void setName(String name)
    {
        mName = name;
    }

    /**
     * Stamps the note with a "yyyy-MM-dd HH:mm:ss" time and Unix seconds, flags it for sync and
     * clears the deleted flag. An existing note is updated in place. Otherwise a new note is
     * created for the current convention and linked to the event. Afterwards the change flag is
     * cleared, a sync starts and the screen closes.
     */
    private void saveNote(String html)
    {
        final Date date = new Date();
        final String time = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(date);
        if (event.getNote() != null)
        {
            event.getNote().setText(html);
            event.getNote().setTime(time);
            // Divides milliseconds by 1000 and truncates to seconds, so 12345 ms becomes 12.
            event.getNote().setModifiedUnixTS(System.currentTimeMillis() / 1000);
            event.getNote().setNeedSync(true);
            // Reached for a soft-deleted note as well, which brings it back with the new text.
            event.getNote().setDeleted(false);
            mDaoSession.getNoteDao().insertOrReplace(event.getNote());
        }
        else
        {
            final Note note = new Note();
            note.setEvent(event);
            note.setText(html);
            note.setTime(time);
            note.setModifiedUnixTS(System.currentTimeMillis() / 1000);
            // A new note takes the convention id from the global preferences, in addition to its
            // event link.
            note.setConvention_id(mGlobalPreferences.getCurrentConventionLong());
            note.setNeedSync(true);
            note.setDeleted(false);
            note.setEvent_id(event.getId());
            // Inserts the note first, then attaches it to the event and stores the event so that
            // the link is written too.
            mDaoSession.getNoteDao().insert(note);
            event.setNote(note);
            mDaoSession.getEventDao().insertOrReplace(event);
        }

        closeWithChanges = false;
        // Starts a sync once the local write is done. leave() then clears the cache.
        UserDataController.INSTANCE.syncUserData();
        leave();
    }

    /**
     * The editor is null when onStart found no event, and there is nothing to restore then.
     * Otherwise cached text is put back when the editor shows empty HTML, which also covers
     * creation-mode text that onStart does not restore.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (richEditor == null)
        {
            return;
        }

        if (richEditor.getHtml().isEmpty() && !cache.isEmpty())
        {
            richEditor.setHtml(cache);
        }

        richEditor.focusEditor();
    }

    /**
     * Asks for confirmation in the current activity taken from Controller. Continue soft-deletes
     * the note and leaves, while cancel keeps the screen open.
     */
    private void delete()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(
                Controller.getInstance().getCurrentActivity());

        dialog.setTitle(L.get(LKey.ALERT_TITLE_ADVICE));
        dialog.setMessage(L.get(LKey.ALERT_MSG_CONFIRM_DELETE))
                .setPositiveButton(L.get(LKey.GENERAL_BTN_CONTINUE),
                                   new DialogInterface.OnClickListener()
                                   {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which)
                                       {
                                           deleteNote(event);
                                           leave();
                                       }
                                   })
                .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL),
                                   new DialogInterface.OnClickListener()
                                   {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which)
                                       {
                                           // Do nothing
                                       }
                                   });
        dialog.create().show();
    }

    /**
     * Prompts only when there are unsaved changes. Continue discards them by leaving without
     * saving.
     */
    private void close()
    {
        if (closeWithChanges)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
            dialog.setTitle(L.get(LKey.ALERT_TITLE_ADVICE));
            dialog.setMessage(L.get(LKey.ALERT_MSG_UNSAVED_CHANGES))
                    .setPositiveButton(L.get(LKey.GENERAL_BTN_CONTINUE),
                                       new DialogInterface.OnClickListener()
                                       {
                                           @Override
                                           public void onClick(
                                                   DialogInterface dialog, int which)
                                           {
                                               leave();
                                           }
                                       })
                    .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL),
                                       new DialogInterface.OnClickListener()
                                       {
                                           @Override
                                           public void onClick(
                                                   DialogInterface dialog, int which)
                                           {
                                               // Do nothing
                                           }
                                       });
            dialog.create().show();
        }
        else
        {
            leave();
        }
    }

    /**
     * Clears the cache so that the next open starts from the stored text. It then unregisters from
     * menu callbacks and hides the keyboard. A dialog has its dismiss listener notified before it
     * is dismissed; otherwise the back stack is popped.
     */
    private void leave()
    {
        cache = "";

        MainMenuFragment.removeMenuNotifier(this);

        InputMethodManager inputMethodManager = (InputMethodManager) mActivity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(layout.getWindowToken(), 0);

        if (getDialog() != null)
        {
            if (onDismissListener != null)
            {
                onDismissListener.onDismiss(getDialog());
            }
            getDialog().dismiss();
        }
        else
        {
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Soft delete: the note stays in the database, flagged as deleted and for sync, with a fresh
     * time stamp. Both note and event are stored and a sync starts. It expects the event to have a
     * note; here it is reached through the delete icon, which is shown only in edit mode.
     */
    public static void deleteNote(Event event)
    {
        final Date date = new Date();
        final String time = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(date);
        Note note = event.getNote();
        note.setDeleted(true);
        note.setNeedSync(true);
        note.setTime(time);
        note.setModifiedUnixTS(System.currentTimeMillis() / 1000);
        event.setNote(note);

        DatabaseController.getDaoSession().getNoteDao().insertOrReplace(note);
        DatabaseController.getDaoSession().getEventDao().insertOrReplace(event);
        UserDataController.INSTANCE.syncUserData();
    }

    /**
     * The save button is inactive, with a no-op click, when there is no editor or HTML, in
     * creation mode with empty HTML, or in edit mode with content but no changes. Otherwise it
     * saves the current HTML. For example, typing "a" in creation mode enables it, while edit-mode
     * text equal to the original disables it.
     */
    private void initSendBtn(){

        int color = activeColor;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote(richEditor.getHtml());
            }
        };

        if(richEditor == null || richEditor.getHtml() == null ||
                (richEditor.getHtml().isEmpty() && !editMode) ||
                (!richEditor.getHtml().isEmpty() && editMode && !closeWithChanges)){
            color = inactiveColor;
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dont do anything
                }
            };
        }
        // This call may return null, so the bold typeface is applied only when a view comes back.
        MeaLightTextView saveTxt = enableRightMultiPurposeButtonWithTextColor(L.get(LKey.GENERAL_BTN_SAVE), color, listener);
        if(saveTxt != null){
            saveTxt.setTypeface(TypeFaces.mBold);
        }
    }
}
