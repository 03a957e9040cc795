package kk.filelock;

/** The picker was left without a folder: the same new try as for a wrong folder. */
class ImageSdCardRequiredListener extends ImageSdCardRetryListener {

    ImageSdCardRequiredListener(ImageViewerActivity activity) {
        super(activity);
    }
}
