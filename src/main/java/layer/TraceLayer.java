/*
 * Layer for a user trace that carries a name, a width and a tracker provider. It implements Layer
 * directly, so it has no broker parent.
 */
package layer;

import location.TrackerProvider;

public class TraceLayer implements Layer {

    public String name=null;
    public int width=0;

    public TrackerProvider style = null;

    public TraceLayer (String name, int width, TrackerProvider style) {
        this.name=name;
        this.width=width;
        this.style=style;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String getLayerType() {
        return "USER_TRACE_LAYER_TYPE";
    }

    public String getName3() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        // Runtime class names must match exactly, so a subclass instance never equals a plain
        // TraceLayer. Equality then rests on type, name and width; the style field is not
        // compared.
        if (!o.getClass().getName().equals(this.getClass().getName())) return false;
        TraceLayer other = (TraceLayer)o;
        return  (other.getLayerType().equals(this.getLayerType())) &&
                (other.getName3().equals(this.getName3())) &&
                (other.getWidth()==this.getWidth());
    }
}
