/*
 * Builds the section list once, at construction: "#" followed by each character of Const.ALPHABET.
 * It also builds two lookup tables from the names, one giving the section of each list position
 * and one giving the first position of each section. The SectionIndexer methods then only read
 * these tables, clamping out-of-range arguments. A later change to the list is not reflected until
 * a new indexer is built.
 */
package net.caldetra.mea.util;

import android.widget.SectionIndexer;

import net.caldetra.mea.constants.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * Section index "#", "A" ... "Z" over an alphabetically sorted list of names, for the index bar
 * of a list. Names that don't start with a letter belong to "#"; umlauts count as their vowel.
 */
public class AlphabeticalIndexerForStringLists implements SectionIndexer {

    private static final String OTHER = "#";

    private final String[] mSections;
    /**
     * One entry per name, in list order, so the index into this list is the list position and the
     * value is its section index.
     */
    private final List<Integer> mSectionOfPosition = new ArrayList<>();
    /**
     * First list position of each section, -1 while no name has landed there yet; the
     * constructor's backward pass then replaces every remaining -1.
     */
    private final int[] mPositionOfSection;

    public AlphabeticalIndexerForStringLists(List<String> names) {
        mSections = new String[Const.ALPHABET.length() + 1];
        mSections[0] = OTHER;
        for (int i = 0; i < Const.ALPHABET.length(); i++) {
            mSections[i + 1] = String.valueOf(Const.ALPHABET.charAt(i));
        }
        mPositionOfSection = new int[mSections.length];
        for (int i = 0; i < mPositionOfSection.length; i++) {
            mPositionOfSection[i] = -1;
        }
        for (int position = 0; position < names.size(); position++) {
            int section = sectionOf(names.get(position));
            mSectionOfPosition.add(section);
            if (mPositionOfSection[section] == -1) {
                mPositionOfSection[section] = position;
            }
        }
        // a section without entries leads to the next section that has some
        int next = names.size() == 0 ? 0 : names.size() - 1;
        // Walking from the last section backwards lets each empty section take the first position
        // of the next filled section. For example, if Const.ALPHABET starts with A, B, C and the
        // names are Anna, Cem, Dora, section B takes Cem's position 1. Trailing empty sections get
        // the last position, and an empty list gives 0 everywhere.
        for (int i = mPositionOfSection.length - 1; i >= 0; i--) {
            if (mPositionOfSection[i] == -1) {
                mPositionOfSection[i] = next;
            } else {
                next = mPositionOfSection[i];
            }
        }
    }

    private static int sectionOf(String name) {
        // Upper-casing after Utils.replaceNameForSorting means a lower-case initial is matched
        // against Const.ALPHABET in its upper-case form.
        String sortName = Utils.replaceNameForSorting(name).toUpperCase();
        if (sortName.isEmpty()) {
            return 0;
        }
        int letter = Const.ALPHABET.indexOf(sortName.charAt(0));
        // A first character missing from Const.ALPHABET makes indexOf return -1, which falls into
        // section 0 ("#"); otherwise the index is shifted by one past "#".
        return letter < 0 ? 0 : letter + 1;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndex < 0) {
            return 0;
        }
        // Indexes past the end are clamped to the last section, and negatives go to position 0, so
        // the index bar can never read out of bounds.
        if (sectionIndex >= mPositionOfSection.length) {
            sectionIndex = mPositionOfSection.length - 1;
        }
        return mPositionOfSection[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions outside the list report section 0 instead of throwing.
        if (position < 0 || position >= mSectionOfPosition.size()) {
            return 0;
        }
        return mSectionOfPosition.get(position);
    }
}
