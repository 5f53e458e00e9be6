package imaging;

import app.param.BasicParamSet;
import media.SwfFile;

/** The image size that a media's parameter set gives. */
public class ImageSizes {

    /** {width, height}, or null when the set has no size. */
    public static int[] read(SwfFile swf) {
        return ((BasicParamSet) swf).getSize();
    }
}
