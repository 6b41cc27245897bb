package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.Document;

/**
 * Orders documents by their name, ignoring case; documents without a name come last.
 */
public class DocumentsNameComparator implements Comparator<Document> {

    @Override
    public int compare(Document doc1, Document doc2) {
        String name1 = doc1.getDocument_name();
        String name2 = doc2.getDocument_name();

        if (name1 == null || name2 == null) {
            return name1 == null ? (name2 == null ? 0 : 1) : -1;
        }
        return name1.compareToIgnoreCase(name2);
    }
}
