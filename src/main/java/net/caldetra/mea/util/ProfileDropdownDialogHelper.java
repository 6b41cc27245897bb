/*
 * Builds scrollable checkbox dialogs for choosing profile field options, one allowing several
 * choices and one allowing a single choice, both tinted with the corporate link color and shown
 * through MeaDialogHelper. The multi-choice dialog edits the caller's list in place as boxes are
 * toggled and hands it back sorted on the positive button. The single-choice dialog keeps its
 * choice in two static fields shared by every dialog it creates, so dialogs built one after
 * another share that state.
 */
package net.caldetra.mea.util;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.model.greenDao.MetaFieldOptions;
import net.caldetra.mea.util.comparators.MetaFieldOptionComparator;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.activities.BasicActivity;

public class ProfileDropdownDialogHelper {

    /**
     * Selection state for the single-choice dialog, static so the checkbox listeners and the
     * positive-button callback can reach it. mSelectedItem is cleared at the start of each dialog;
     * mCurrentlyChecked is not.
     */
    private static MetaFieldOptions mSelectedItem;
    private static CheckBox mCurrentlyChecked;

    /**
     * Preselects boxes whose option id matches an entry of selectedOptions, and the listener is
     * attached afterwards, so preselection does not change the list. selectedOptions must be
     * non-null and mutable, because toggling adds and removes entries directly, and those edits
     * remain even when Cancel is pressed.
     */
    public static Dialog createMultiChoiceProfileDialog(String dialogTitle, List<MetaFieldOptions> optionList, @NonNull final List<MetaFieldOptions> selectedOptions, final MultiSelectListener selectListener){

        BasicActivity context = Controller.getInstance().getCurrentActivity();

        LinearLayout linLayout = new LinearLayout(context);
        linLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linLayout.setOrientation(LinearLayout.VERTICAL);

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(linLayout);


        for (final MetaFieldOptions option : optionList) {
            final CheckBox checkBox = new CheckBox(context);
            checkBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            checkBox.setText(option.getOptionName());
            checkBox.setTag(option.getOptionId());
            for (MetaFieldOptions selectedOption : selectedOptions){
                if(selectedOption.getOptionId() == option.getOptionId()){
                    checkBox.setChecked(true);
                }
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Entries are compared by option id rather than by object, so checking an
                    // option already present does not add a duplicate, and unchecking removes only
                    // the first entry with that id.
                    if (isChecked){
                        if (!contains(selectedOptions, option)){
                            selectedOptions.add(option);
                        }
                    } else {
                        if (contains(selectedOptions, option)){
                            for (Iterator<MetaFieldOptions> iterator = selectedOptions.iterator(); iterator.hasNext(); ) {
                                MetaFieldOptions selectedOption = iterator.next();
                                if (selectedOption.getOptionId() == option.getOptionId()) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                    }
                }
            });
            checkBox.setTextSize(14.f);
            checkBox.setPadding((int)Utils.convertDpToPixel(15f), (int)Utils.convertDpToPixel(15f), (int)Utils.convertDpToPixel(15f), (int)Utils.convertDpToPixel(15f));

            // Both the checked and the default state map to the same color, so the box tint stays
            // the corporate link color either way.
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_checked}, // checked
                    new int[] {}
            };
            int[] colors = new int[]{
                    MeaColor.getInstance().getCorporateLinkColor(),
                    MeaColor.getInstance().getCorporateLinkColor(),
            };

            CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(states, colors));
            linLayout.addView(checkBox);
        }

        // The title, buttons and content are set on the helper returned by get() before
        // createDialog builds the dialog with the callbacks below.
        MeaDialogHelper
                .get()
                .setTitle(dialogTitle)
                .setPositiveButton(L.get(LKey.GENERAL_BTN_SELECT))
                .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL))
                .setContentView(scrollView);

        return MeaDialogHelper.createDialog(new MeaDialogHelper.DialogCallback() {
            @Override
            public void onPositiveButtonClicked() {
                // The list is sorted with MetaFieldOptionComparator before being passed back; the
                // listener receives the same list object the caller supplied.
                Collections.sort(selectedOptions, new MetaFieldOptionComparator());
                selectListener.isSelected(selectedOptions);
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });

    }

    /**
     * Preselects the box whose option name equals selectedOption's name, unlike the id match in
     * the multi-choice dialog. The listener receives null when nothing is selected at the moment
     * the positive button is pressed.
     */
    public static Dialog createSingleChoiceProfileDialog(String dialogTitle, List<MetaFieldOptions> options, MetaFieldOptions selectedOption, final SingleSelectListener selectListener){

        mSelectedItem = null;

        BasicActivity context = Controller.getInstance().getCurrentActivity();


        LinearLayout linLayout = new LinearLayout(context);
        linLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linLayout.setOrientation(LinearLayout.VERTICAL);

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(linLayout);

        for (final MetaFieldOptions item : options) {
            final CheckBox checkBox = new CheckBox(context);
            checkBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            checkBox.setText(item.getOptionName());
            checkBox.setTextSize(14.f);
            checkBox.setPadding((int)Utils.convertDpToPixel(15f), (int)Utils.convertDpToPixel(15f), (int)Utils.convertDpToPixel(15f), (int)Utils.convertDpToPixel(15f));

            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_checked}, // checked
                    new int[] {}
            };
            int[] colors = new int[]{
                    MeaColor.getInstance().getCorporateLinkColor(),
                    MeaColor.getInstance().getCorporateLinkColor(),
            };

            CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(states, colors));

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking the previous box fires that box's own listener, which sets both
                    // fields to null, so the new box and item must be stored after that call.
                    // Example: with A checked, checking B unchecks A, A's listener clears the
                    // fields, and then B and its item are stored.
                    if (isChecked) {
                        if (mCurrentlyChecked != null) {
                            mCurrentlyChecked.setChecked(false);
                        }

                        mCurrentlyChecked = checkBox;
                        mSelectedItem = item;
                    } else {
                        mCurrentlyChecked = null;
                        mSelectedItem = null;
                    }

                }
            });


            // setChecked fires the listener attached above, which stores this item in
            // mSelectedItem and unchecks any box still held in mCurrentlyChecked, including one
            // from an earlier dialog.
            if (selectedOption != null && selectedOption.getOptionName().equals(item.getOptionName())) {
                checkBox.setChecked(true);
                mCurrentlyChecked = checkBox;
            }

            linLayout.addView(checkBox);
        }

        MeaDialogHelper
                .get()
                .setTitle(dialogTitle)
                .setPositiveButton(L.get(LKey.GENERAL_BTN_SELECT))
                .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL))
                .setContentView(scrollView);

        return MeaDialogHelper.createDialog(new MeaDialogHelper.DialogCallback() {
            @Override
            public void onPositiveButtonClicked() {
                // Passes whatever item is selected when the button is pressed, which may be null.
                selectListener.isSelected(mSelectedItem);
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });

    }

    /**
     * Returns true at the first entry whose getOptionId equals that of the given option; an empty
     * list gives false.
     */
    private static boolean contains(List<MetaFieldOptions> optionsList, MetaFieldOptions selectedOption) {

        boolean isInList = false;
        for(MetaFieldOptions iterationOption: optionsList){
            if(iterationOption.getOptionId() == selectedOption.getOptionId()){
                isInList = true;
                break;
            }
        }


        return isInList;
    }

    public interface MultiSelectListener{
        void isSelected(List<MetaFieldOptions> selectedOptions);
    }
    public interface SingleSelectListener{
        void isSelected(MetaFieldOptions selectedOptions);
    }
}
