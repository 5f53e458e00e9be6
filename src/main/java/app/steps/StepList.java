package app.steps;

import tree.Style;

/**
 * The steps of an itinerary, in the order they are shown.
 */
public interface StepList {
    int size();

    Style get(int index);
}
