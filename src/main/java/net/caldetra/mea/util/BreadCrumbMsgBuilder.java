package net.caldetra.mea.util;

/**
 * Collects breadcrumb messages and joins them into one breadcrumb text.
 */
public interface BreadCrumbMsgBuilder {

    String build();

    BreadCrumbMsgBuilder add(String breadCrumbMsg);

    BreadCrumbMsgBuilder clear();
}
