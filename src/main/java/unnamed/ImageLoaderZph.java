package unnamed;

import ml.vnedu.exscanner.SMajor.Cam.ZPH40;

/**
 * The name ZPH40 calls its result display by: AnswerSheetImageLoader, which fills ZPH40's texts and preview.
 */
public class ImageLoaderZph extends AnswerSheetImageLoader {

    public ImageLoaderZph(ZPH40 screen, String imagePath) {
        super(screen, imagePath);
    }
}
