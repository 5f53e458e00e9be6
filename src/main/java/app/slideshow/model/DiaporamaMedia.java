/*
 * Parameter set identified as "diaporama". It declares five parameters in a fixed order: image
 * list, pause count, size, legends and times. The no-arg constructor registers them. The copy
 * constructor builds from the source through the superclass constructor and does not call
 * initItems.
 */
package app.slideshow.model;

import media.SwfFile;
import app.param.BasicParamSet;
import app.param.ExtendedListParam;
import app.param.IntParam;
import app.param.PlainListParam;
import app.param.SimpleTokenListParam;
import app.param.SizeParam;

public class DiaporamaMedia extends BasicParamSet {
    public DiaporamaMedia() {
        super.identifier = "diaporama";
        this.initItems();
    }

    public DiaporamaMedia(DiaporamaMedia source) {
        super(source);
    }

    @Override
    public SwfFile copy() {
        return new DiaporamaMedia(this);
    }

    @Override
    public boolean applyQuery(String arg) {
        // Always reports success, whatever the superclass query returns.
        super.applyQuery(arg);
        return true;
    }

    public void initItems() {
        this.addParam(new SimpleTokenListParam("imageFlash", false));
        this.addParam(this.createPauseImage());
        this.addParam(this.createDefaultItem());
        this.addParam(new PlainListParam("legends", true));
        this.addParam(new ExtendedListParam("times", true));
    }

    /**
     * Overridable factories let subclasses replace the pause and size parameters while keeping
     * their order.
     */
    public IntParam createPauseImage() {
        return new IntParam("nPauseImage", false);
    }

    public SizeParam createDefaultItem() {
        return new SizeParam();
    }
}
