/*
 * Loads photo albums and photos of the current convention from the greenDAO session and checks
 * whether a photo exists. Photos are tied to albums through the PhotoHavePhotoAlbum link table,
 * which the photo queries join on the photo id. The sort mode kept in the single shared instance
 * sets the order of every album and photo list, so a setSort call changes the results of all later
 * calls from any caller.
 */
package net.caldetra.mea.database.customQueries;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.PhotoAlbum;
import net.caldetra.mea.model.greenDao.PhotoAlbumDao;
import net.caldetra.mea.model.greenDao.PhotoDao;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbum;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbumDao;
import net.caldetra.mea.settings.GlobalPreferences;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * To change the sorting of the gallery picture set the sort property by calling : <br> {@link GalleryQueries#setSort(eGallerySort sort)}
 */
public class GalleryQueries extends BaseQueries {
    public static final String TAG = GalleryQueries.class.getSimpleName();

    /**
     * position sorts ascending by the Position column; random lets SQLite order the rows by
     * RANDOM(), so repeated calls can differ.
     */
    public enum eGallerySort {
        position, random
    }

    private eGallerySort mSort = eGallerySort.position;
    private static GalleryQueries sInstance;

    public static GalleryQueries getInstance() {
        if (sInstance == null) {
            sInstance = new GalleryQueries();
        }
        return sInstance;
    }

    public void setSort(eGallerySort sort) {
        mSort = sort;
    }

    public eGallerySort getSort() {
        return mSort;
    }

    /**
     * A null or empty ids list means no id filter, so every album of the current convention is
     * returned.
     */
    public List<PhotoAlbum> getAlbumByIds(List<Long> ids) {
        QueryBuilder<PhotoAlbum> albumQueryBuilder = DatabaseController.mDaoSession.getPhotoAlbumDao().queryBuilder();
        albumQueryBuilder.where(PhotoAlbumDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()));
        if (ids != null && !ids.isEmpty()) {
            albumQueryBuilder.where(PhotoAlbumDao.Properties.Id.in(ids));
        }
        if (mSort.equals(eGallerySort.position)) {
            albumQueryBuilder.orderAsc(PhotoAlbumDao.Properties.Position);
        }
        if (mSort.equals(eGallerySort.random)) {
            albumQueryBuilder.orderRaw("RANDOM()");
        }
        return albumQueryBuilder.list();
    }

    public List<Photo> getPhotosByAlbumId(long albumId) {
        QueryBuilder<Photo> photoQueryBuilder = DatabaseController.mDaoSession
                .getPhotoDao().queryBuilder();
        photoQueryBuilder.where(PhotoDao.Properties.Convention_id.eq(GlobalPreferences.getInstance()
                .getCurrentConventionString()));
        // The join keeps only photos that have a link row for albumId; photos of other conventions
        // are already removed by the earlier where.
        photoQueryBuilder.join(PhotoDao.Properties.Id,
                PhotoHavePhotoAlbum.class,
                PhotoHavePhotoAlbumDao.Properties.Photo_id)
                .where(PhotoHavePhotoAlbumDao.Properties.PhotoAlbum_id.eq(albumId));
        if (mSort.equals(eGallerySort.position)) {
            photoQueryBuilder.orderAsc(PhotoDao.Properties.Position);
        }
        if (mSort.equals(eGallerySort.random)) {
            photoQueryBuilder.orderRaw("RANDOM()");
        }
        return photoQueryBuilder.list();
    }

    /**
     * With position sort, the result is each album's photos, sorted by position, appended in the
     * order of albumIds, so a photo in two listed albums appears once per album. Any other sort
     * runs one joined query with an IN filter and a random order across all the albums. The
     * builder created above is used only in that second branch.
     */
    public List<Photo> getPhotosFromMultipleAlbums(List<Long> albumIds) {
        List<Photo> photoList = new ArrayList<>();
        QueryBuilder<Photo> photoQueryBuilder = DatabaseController.mDaoSession
                .getPhotoDao().queryBuilder();
        photoQueryBuilder.where(PhotoDao.Properties.Convention_id.eq(GlobalPreferences.getInstance()
                .getCurrentConventionString()));
        if (mSort.equals(eGallerySort.position)) {
            for (Long anAlbumIds : albumIds) {
                photoList.addAll(getPhotosByAlbumId(anAlbumIds));
            }
        } else {
            photoQueryBuilder.join(PhotoDao.Properties.Id,
                    PhotoHavePhotoAlbum.class,
                    PhotoHavePhotoAlbumDao.Properties.Photo_id)
                    .where(PhotoHavePhotoAlbumDao.Properties.PhotoAlbum_id.in(albumIds));
            photoQueryBuilder.orderRaw("RANDOM()");
            photoList.addAll(photoQueryBuilder.list());
        }
        return photoList;
    }


    /**
     * True when a photo with this id exists in the current convention, whatever album it is in;
     * unique throws if several rows match.
     */
    public boolean doesPictureExist(long photoId){
        return DatabaseController.mDaoSession.getPhotoDao().queryBuilder()
                .where(PhotoDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()))
                .where(PhotoDao.Properties.Id.eq(photoId))
                .unique() != null;
    }

    /**
     * Adds the album check through the link table and counts matching rows instead of loading the
     * entity.
     */
    public boolean doesPictureExist(long albumId, long photoId){
        QueryBuilder<Photo> photoQueryBuilder = DatabaseController.mDaoSession.getPhotoDao().queryBuilder();

        photoQueryBuilder
                .where(PhotoDao.Properties.Convention_id.eq(GlobalPreferences.getInstance()
                .getCurrentConventionString()))
                .where(PhotoDao.Properties.Id.eq(photoId));

        photoQueryBuilder.join(PhotoDao.Properties.Id, PhotoHavePhotoAlbum.class, PhotoHavePhotoAlbumDao.Properties.Photo_id)
                .where(PhotoHavePhotoAlbumDao.Properties.PhotoAlbum_id.eq(albumId));

        return photoQueryBuilder.count() > 0;
    }

    /**
     * Returns null when the id is not in the current convention.
     */
    public Photo getPhotoById(long id) {
        return DatabaseController.mDaoSession.getPhotoDao().queryBuilder()
                .where(PhotoDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()))
                .where(PhotoDao.Properties.Id.eq(id)).unique();
    }

    /**
     * Returns null if the album is missing or belongs to another convention.
     */
    public PhotoAlbum getPhotoAlbumById(long id) {
        return DatabaseController.mDaoSession.getPhotoAlbumDao().queryBuilder()
                .where(PhotoAlbumDao.Properties.Id.eq(id))
                .where(PhotoAlbumDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()))
                .unique();
    }
}
