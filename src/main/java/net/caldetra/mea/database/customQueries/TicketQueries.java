/*
 * Looks up a convention's ticket configuration row through greenDAO and decides from it whether
 * the ticket service should start. Unlike the other query classes, it is created with a public
 * constructor.
 */
package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Ticket;
import net.caldetra.mea.model.greenDao.TicketDao;

public class TicketQueries extends BaseQueries {

    @SuppressWarnings("unused")
    private static final String TAG = TicketQueries.class.getSimpleName();

    public TicketQueries() {
        super();
    }

    public Ticket getTicketConfiguration(String conventionId) {
        return DatabaseController.mDaoSession.getTicketDao().queryBuilder().where(TicketDao.Properties.Convention_id.eq(conventionId)).unique();
    }

    public boolean shouldStartTicketService() {
        return shouldStartTicketService(mGlobalPrefs.getCurrentConventionString());
    }

    /**
     * True only when a configuration exists and its lock screen display flag is set. greenDAO's
     * unique() returns null when no row matches and throws when several rows match the convention.
     */
    public boolean shouldStartTicketService(String conventionId) {
        Ticket ticketConfig = DatabaseController.mDaoSession.getTicketDao().queryBuilder().where(TicketDao.Properties.Convention_id.eq(conventionId)).unique();
        if (ticketConfig != null && ticketConfig.getLockSceenDisplay()) {
            return true;
        }
        return false;
    }
}
