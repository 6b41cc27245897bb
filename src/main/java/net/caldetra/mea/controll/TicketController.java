/*
 * Starts and binds the ticket service for a logged-in user when the ticket data says it should
 * run. It also stops, unbinds, pauses or resumes the service on request. The bound flag is static
 * and is set both from bindService's result and from the connection callbacks, so repeated
 * createTicketService calls return early while a binding exists. The service reference only
 * arrives later in onServiceConnected, so pause and resume do nothing until then.
 * deleteTicketService unbinds with the connection stored by the last createTicketService call.
 */
package net.caldetra.mea.controll;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import net.caldetra.mea.database.customQueries.TicketQueries;
import net.caldetra.mea.services.TicketService;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.ThreadBuilder;

public class TicketController {

    private static final  String TAG = "TicketController";


    private static final String THREAD_NAME = "TicketService";

    private static volatile TicketController sInstance;

    /**
     * Replaced on every createTicketService call that gets past the bound check, even when no
     * binding follows.
     */
    private ServiceConnection ticketServiceConnection;
    private TicketService ticketService;
    /**
     * Static, so it outlives releaseService. It is cleared by deleteTicketService and by
     * onServiceDisconnected.
     */
    private static boolean serviceBound = false;

    public static synchronized TicketController getInstance() {

        if (sInstance == null) {
            synchronized (TicketController.class) {
                if (sInstance == null) {
                    sInstance = new TicketController();
                }
            }
        }

        return sInstance;
    }

    /**
     * Stops and unbinds first, then drops both references so the next create builds a new
     * connection.
     */
    public void releaseService(){

        Log.w(TAG, "releaseService");

            deleteTicketService();
            ticketService = null;
            ticketServiceConnection = null;

    }

    public void createTicketService() {
        Log.d(TAG, "create TicketService");

        if (serviceBound) {
            return;
        }

        // Connection that tracks the bound service.
        ticketServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder binder) {
                ticketService = ((TicketService.TicketServiceBinder) binder).getService();
                serviceBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                ticketService = null;
				serviceBound = false;
            }
        };

        // The service is started only when the ticket query asks for it, no service reference is
        // held and a user is logged in.
        if (new TicketQueries().shouldStartTicketService() && ticketService == null) {
            if (UserManager.INSTANCE.isLoggedIn() && !serviceBound) {

                final Context context = Controller.getInstance().getCurrentApplication();

                final Intent serviceIntent = new Intent(context, TicketService.class);

                try {
                    // A started service keeps running after unbinding until it is stopped.
                    // bindService only reports whether binding was requested; the service object
                    // comes later.
                    context.startService(serviceIntent);

                    serviceBound = context.bindService(serviceIntent, ticketServiceConnection, Context.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    Log.w(TAG, "start TicketService failed: " + e);
                    serviceBound = false;
                }

            }

        }

    }

    public void deleteTicketService() {

        if (ticketService != null || serviceBound) {

            Log.w(TAG, "deleteTicketService TicketService");

            // The service is paused before it is unbound.
            if (ticketService != null) {
                ticketService.pause();
            }

            try {

                final Context context = Controller.getInstance().getCurrentApplication();

                context.unbindService(ticketServiceConnection);
                context.stopService(new Intent(context, TicketService.class));
            } catch (final IllegalArgumentException e) {
                if (ticketService != null) {
                    ticketService.stopSelf();
                }
            }

			// Both fields are reset on every path through this branch.
			serviceBound = false;
            ticketService = null;
        }

    }

    public void pauseTicketService() {
        // Runs the pause through ThreadBuilder under the TicketService name; it does nothing while
        // no service is connected.
        new ThreadBuilder()
                .setName(THREAD_NAME)
                .setRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (ticketService != null) {
                            ticketService.pause();
                        }
                    }
                })
                .build()
                .run();

    }

    public void resumeTicketService() {
        new ThreadBuilder()
                .setName(THREAD_NAME)
                .setRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (ticketService != null) {
                            ticketService.resume();
                        }
                    }
                })
                .build()
                .run();
    }

}
