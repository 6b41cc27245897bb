/*
 * Shows a PDF for either a stored Document row or a plain URL string, reading it from a per-source
 * file under AppSettings.rootDir and asking for a download when no usable bytes are found there.
 * onCreate, or onActivityCreated after a restore, picks the source; each onResume calls
 * checkStateAndStartLoading, which runs processLoadedDocument. processLoadedDocument validates the
 * name, calls loadDocument to read and decrypt the cached file, then either renders the bytes or
 * calls startDocumentRequest. When FileDownloadController reports completion through
 * fileDownloadIsFinished, the same path runs again and reads the file anew. A share button writes
 * the bytes to a temp file for an external viewer, and mBackFromPdfActivity makes the next resume
 * leave this screen.
 */
package net.caldetra.mea.view.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.joshdholtz.sentry.Sentry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.controll.refac.FileDownloadController;
import net.caldetra.mea.controll.refac.FileDownloadListener;
import net.caldetra.mea.controll.refac.eFileType;
import net.caldetra.mea.image.ImageLoader;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.KeyczarHelper;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

import org.keyczar.exceptions.KeyczarException;

/**
 * Registers itself with the activity for back presses and with the FileDownloadController
 * singleton for download completion, unregistering the latter in onDestroyView.
 */
public class CachedPdfFragment extends MeaFragment implements BackButtonListener, FileDownloadListener {
    private static final String TAG = "CachedPdfFragment";
    /**
     * Key for the document id in the arguments bundle only; saved state uses the separate key
     * "documentId".
     */
    private static final String DOC_ID = "docId";
    /**
     * Shared by the arguments bundle and the saved-state bundle.
     */
    private static final String PDF_URL = "pdfUrl";

    private MeaConnectionManager mMeaConnectionManager;

    /**
     * mName is static, so it is shared by every instance.
     */
    private static String mName;
    private Document mDocument;

    private RelativeLayout mLayout;
    private PDFView pdfview;
    private ProgressBar loadingProgressCircle;

    private byte[] mDocumentByteArray;
    private File mDocumentFile;

    /**
     * -1 means no database document was chosen; onSaveInstanceState relies on this value.
     */
    private long mDocumentId = -1;
    private File mTempPdf;
    /**
     * When true, every branch uses mPdfUrl and never touches mDocument.
     */
    private boolean mIsUrl = false;
    private String mPdfUrl;
    /**
     * Set just before an external viewer is started, so the resume that follows pops the back
     * stack instead of reloading.
     */
    private boolean mBackFromPdfActivity;

    /**
     * Flipped on each configuration change rather than read from the new orientation;
     * backButtonPressed uses it to toggle the system bars back once.
     */
    private boolean mLandscape = false;


    /**
     * A non-empty pdfUrl takes priority over docId in onCreate. For example, newInstance(5, "")
     * loads Document 5, while newInstance(5, "a.pdf") is treated as a URL and the id is ignored.
     */
    public static CachedPdfFragment newInstance(long docId, @NonNull String pdfUrl) {
        Bundle arguments = new Bundle();
        arguments.putLong(DOC_ID, docId);
        arguments.putString(PDF_URL, pdfUrl);
        CachedPdfFragment cachedPdfFragment = new CachedPdfFragment();
        cachedPdfFragment.setArguments(arguments);
        return cachedPdfFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The source is chosen before super.onCreate; the Document is loaded through mDaoSession,
        // and a missing id leaves mDocument null, which checkStateAndStartLoading turns into
        // errorHandling.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (!arguments.isEmpty()) {
                final long docId = arguments.getLong(DOC_ID, -1);
                if (!arguments.getString(PDF_URL, "").isEmpty()) {
                    mPdfUrl = arguments.getString(PDF_URL, "");
                    mIsUrl = true;
                } else if (docId != -1) {
                    mDocument = mDaoSession.getDocumentDao().load(docId);
                    mDocumentId = docId;
                }
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Registering as the download listener here pairs with its removal in onDestroyView, so
     * callbacks only arrive while the view exists.
     */
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = (RelativeLayout) inflater.inflate(R.layout.cached_document_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        mMeaConnectionManager = MeaConnectionManager.getInstance();
        mActivity.setBackButtonListener(this);
        FileDownloadController.INSTANCE.setFileDownloadListener(this);
        return mLayout;
    }



    /**
     * Loading restarts on every resume, so the cached file is read again each time the fragment
     * comes back to the foreground.
     */
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        enableBackButton();
        checkStateAndStartLoading();
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // pdfview is assigned in onResume, so this assumes onResume has already run
        // for the current view.
        pdfview.resetZoom();
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            mLayout.findViewById(R.id.titleBar).setVisibility(View.GONE);
        } else {
            mLayout.findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
        }
        // Starting in portrait, one rotation sets this to true and a second sets it back to false.
        mLandscape = !mLandscape;
        toggleHideBar();
    }

    /**
     * The current flags are tested for IMMERSIVE_STICKY: OR-ing in a bit that is already set
     * leaves the value unchanged, so equality means the bit is set. The window flags follow that
     * state, then the three XORs flip the navigation, fullscreen and sticky bits together. For
     * example, flags of 0 become all three set, and the next call clears them again.
     */
    public void toggleHideBar() {

        int uiOptions = getActivity().getWindow().getDecorView().getSystemUiVisibility();
        boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
        if (isImmersiveModeEnabled) {
            Log.i(TAG, "Turning immersive mode mode off. ");
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            Log.i(TAG, "Turning immersive mode mode on.");
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        // Navigation bar hiding:  Backwards compatible to ICS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding: Backwards compatible to Jellybean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);

    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // The singleton would otherwise keep calling back into a fragment whose views are gone.
        FileDownloadController.INSTANCE.removeFileDownloadListener(this);
        super.onDestroyView();

    }

    /**
     * Reads the static mName, so the value comes from whichever instance called setName last.
     */
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * The source name must be non-null, not the literal text "null", and end in ".pdf" or ".PDF";
     * mixed casings such as ".Pdf" take the error branch, which sends a warning event and calls
     * errorHandling.
     */
    private void processLoadedDocument() {
        String doc_file;

        if (!mIsUrl) {
            doc_file = mDocument.getDocument_file();
        } else {
            doc_file = mPdfUrl;
        }

        if (doc_file != null && !doc_file.equals("null")
                && (doc_file.endsWith(".pdf") || doc_file.endsWith(".PDF"))) {
            loadDocument();

            // Null or empty bytes mean the cache file was missing or could not be read or
            // decrypted, so a download is requested.
            if (mDocumentByteArray != null && mDocumentByteArray.length > 0) {
                showCachedDocument();

                if (!mIsUrl) {
                    Log.d(TAG, "*** Document " + mDocument.getDocument_name() + " loaded from file system ***");
                }

            } else {
                startDocumentRequest();

                if (!mIsUrl) {
                    Log.d(TAG, "*** Load Document " + mDocument.getDocument_name() + " from backend into file system ***");
                }
            }

        } else {
           Sentry.captureEvent(
                   new Sentry.SentryEventBuilder()
                           .setLevel(Sentry.SentryEventLevel.WARNING)
                           .setMessage("Invalid Document " + doc_file)
           );
            errorHandling();
        }
    }

    /**
     * The URL or document file name is passed to the controller as a DOCUMENT download. When
     * offline, no request is made and the loading state set by checkStateAndStartLoading stays on
     * screen.
     */
    private void startDocumentRequest() {
        if (mMeaConnectionManager.isNetworkConnected()) {
            if (!mIsUrl) {
                FileDownloadController.INSTANCE.downloadFileFromCMS(mDocument.getDocument_file(), eFileType.DOCUMENT, true);
            } else {
                FileDownloadController.INSTANCE.downloadFileFromCMS(mPdfUrl, eFileType.DOCUMENT, true);
            }
        }
    }


    /**
     * Hides the spinner and renders the bytes starting at page 0 with vertical scrolling, fitting
     * to width once the first render reports the page count and size.
     */
    private void showCachedDocument() {
        loadingProgressCircle.setVisibility(View.GONE);
        pdfview.setVisibility(View.VISIBLE);
        enableBackButton();
        pdfview.fromBytes(mDocumentByteArray)
                .defaultPage(0)
                .enableSwipe(true)
                .enableDoubletap(true)
                .enableAnnotationRendering(false)
                .swipeHorizontal(false)
                .enableAntialiasing(true)
                .onRender(new OnRenderListener() {
                    @Override
                    public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
                        pdfview.fitToWidth();
                    }
                }).load();

        enableRightMultiPurposeButton(R.drawable.ic_share_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent target = new Intent(Intent.ACTION_VIEW);

                // Any earlier temp file is deleted first so that repeated shares do not pile up
                // copies in the cache directory; each new file is named from the source string's
                // hash.
                try {
                    if (mTempPdf != null && mTempPdf.exists()) {
                        mTempPdf.delete();
                    }
                    if (!mIsUrl) {
                        mTempPdf = File.createTempFile(String.valueOf(mDocument.getDocument_file().hashCode()), null, getContext().getCacheDir());
                    } else {
                        mTempPdf = File.createTempFile(String.valueOf(mPdfUrl.hashCode()), null, getContext().getCacheDir());
                    }
                    FileOutputStream fos = new FileOutputStream(mTempPdf);
                    try {
                        fos.write(mDocumentByteArray);
                    } finally {
                        fos.close();
                    }

                    // FileProvider only resolves this URI if a provider with the authority package
                    // name plus ".provider" covers the cache directory.
                    Uri uri = FileProvider.getUriForFile(mActivity,mActivity.getApplicationContext().getPackageName() + ".provider", mTempPdf);

                    target.setDataAndType(uri, "application/pdf");
                    target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The read grant lets the receiving app open the content URI without storage
                    // permission.
                    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    PackageManager packageManager = mActivity.getPackageManager();
                    List<ResolveInfo> list = packageManager.queryIntentActivities(target, 0);

                    // Checking for a matching activity first avoids ActivityNotFoundException;
                    // without a viewer only a toast is shown and mBackFromPdfActivity stays
                    // unchanged.
                    if (list.size() > 0) {
                        mBackFromPdfActivity = true;
                        mActivity.startActivity(target);
                    }else {
                        Toast.makeText(mActivity, "No PDF-Reader installed", Toast.LENGTH_LONG).show();
                    }

                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The cache path is the source string's hashCode under CachedDocuments, so a source whose hash
     * is 12345 is read from rootDir + "/CachedDocuments/12345". Any IOException or
     * KeyczarException is printed and leaves mDocumentByteArray as it was.
     */
    private void loadDocument() {
        File appDirs = new File(AppSettings.rootDir + "/CachedDocuments/");

        if (!appDirs.exists()) {
            String[] dirs = new String[]{"/CachedDocuments/"};
            // The directory is created only when missing, before any read of the path below.
            int folders = ImageLoader.createDirs(AppSettings.rootDir, dirs);
            Log.d(TAG, (dirs.length - folders) + " External Directories Successfully Created");
        }

        String path;

        if (!mIsUrl) {
            path = AppSettings.rootDir + "/CachedDocuments/" + mDocument.getDocument_file().hashCode();
        } else {
            path = AppSettings.rootDir + "/CachedDocuments/" + mPdfUrl.hashCode();
        }

        File documentFile = new File(path);
        if (documentFile.exists()) {
            try {
                mDocumentByteArray = KeyczarHelper.getDecryptedByteArray(Utils.fileToByteArray(path));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (KeyczarException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the whole validation and load again, so if the file is still absent, another request
     * starts.
     */
    private void afterDocumentRequest() {
        processLoadedDocument();
    }

    private void checkStateAndStartLoading() {
        // The views are looked up and reset on every resume, so the PDF stays hidden and the
        // spinner shows until showCachedDocument runs.
        pdfview = (PDFView) mLayout.findViewById(R.id.pdfView);
        pdfview.setVisibility(View.GONE);

        loadingProgressCircle = (ProgressBar) mLayout.findViewById(R.id.loadingProgressCircle);

        loadingProgressCircle.setVisibility(View.VISIBLE);

        if (mIsUrl) {
            if (!mBackFromPdfActivity) {
                mPiwikTracker.trackScreenView("document-detail/" + mPdfUrl, mPdfUrl, mActivity.getApplicationContext());
                setTitle(mPdfUrl);
                processLoadedDocument();
            } else {
                // Returning from the external viewer closes this fragment instead of tracking and
                // loading again.
                getFragmentManager().popBackStack();
            }
        } else {
            if (mDocument != null) {
                if (!mBackFromPdfActivity) {
                    mPiwikTracker.trackScreenView("document-detail/" + mDocument.getId(), mDocument.getDocument_name(), mActivity.getApplicationContext());
                    setTitle(mDocument.getDocument_name());
                    processLoadedDocument();
                } else {
                    getFragmentManager().popBackStack();
                }
            } else {
                // Reached when the id did not load a Document, or when neither a URL nor an id was
                // supplied.
                errorHandling();
            }
        }
    }

    public void onPause () {
        super.onPause();
    }

    /**
     * Restores the system bars if landscape toggled them, unregisters from the activity, then lets
     * the base class handle the press.
     */
    @Override
    public void backButtonPressed() {
        if (mLandscape) {
            toggleHideBar();
            mLandscape = false;
        }

        mActivity.removeBackButtonListener(this);
        super.handleBackButton();
    }

    /**
     * Only one source is saved; a document id wins over a URL, matching the choice made in
     * onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mDocumentId != -1) {
            outState.putLong("documentId", mDocumentId);
        } else if (mPdfUrl != null && !mPdfUrl.isEmpty()) {
            outState.putString(PDF_URL, mPdfUrl);
        }
    }

    /**
     * Runs after onCreate and before onResume, so restored values replace those read from the
     * arguments before loading starts.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("documentId")) {
                long id = savedInstanceState.getLong("documentId");
                mDocument = DatabaseController.getDaoSession().getDocumentDao().load(id);

                mDocumentId = id;
            } else if (savedInstanceState.containsKey(PDF_URL)) {
                mPdfUrl = savedInstanceState.getString(PDF_URL);
                mIsUrl = true;
            }
        }
    }

    /**
     * Removes the temp copy written for sharing when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (mTempPdf != null && mTempPdf.exists()) {
            mTempPdf.delete();
        }
        super.onDestroy();
    }

    /**
     * Called by FileDownloadController once a download finishes; it re-reads the cache through
     * afterDocumentRequest.
     */
    @Override
    public void fileDownloadIsFinished() {
        afterDocumentRequest();
    }
}
