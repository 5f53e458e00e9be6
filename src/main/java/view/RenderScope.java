package view;

/**
 * What a layer is rendered for: the request whose layers are being drawn.
 */
public interface RenderScope {
}
