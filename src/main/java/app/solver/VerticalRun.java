/*
 * Resolves a widget's vertical placement in a graph of dependency nodes: top, bottom, a baseline
 * centre node and the height dimension. resolveDependencies runs first. It wires these nodes to
 * the nodes of the parent, the anchor targets or the horizontal run, and resolves at once whatever
 * is fixed. applyConstraints is then called as connected nodes change, and it works out whatever
 * height, top and bottom values can now be derived. applyTop copies a resolved top into the
 * widget's Y, and resetRun or resetSolverVariables clear the state before another pass.
 */
package app.solver;

import widgets.ConstraintAnchor;
import widgets.ConstraintWidget;
import widgets.Guideline;

public class VerticalRun extends WidgetRun {
    /**
     * Baseline node; in a vertical chain it follows top by the widget's vertical centre offset.
     */
    public DependencyNode centerNode;
    /**
     * Stays null unless resolveDependencies finds the widget in a vertical chain. It then becomes
     * a ChainDimensionRun, used as the size source for the centre node.
     */
    public DiaporamaUtils centerDimension;

    public VerticalRun(ConstraintWidget widget) {
        super(widget);
        this.centerNode = new DependencyNode(this);
        this.centerDimension = null;
        // Tags the top, bottom and centre nodes with their edge type and marks the run as
        // orientation 1.
        this.top.type = DependencyNode.AudioInfo.TOP;
        this.bottom.type = DependencyNode.AudioInfo.BOTTOM;
        this.centerNode.type = DependencyNode.AudioInfo.BASELINE;
        this.orientation = 1;
    }

    @Override
    public void applyConstraints(RunVisitor runGroup) {
        // START and END handle their own edge, then fall through to the height and placement steps
        // below. CENTER hands all the work to applyCenter between the widget's top and bottom
        // anchors and returns.
        switch (this.position) {
            case START:
                applyStart(runGroup);
                break;
            case END:
                applyEnd(runGroup);
                break;
            case CENTER:
                ConstraintWidget parent = this.widget;
                applyCenter(runGroup, parent.top, parent.bottom, 1);
                return;
        }
        DependencyNode dependencyNode = this.dimension;
        // Height is derived here only once its inputs are ready, it has no value yet and it is
        // MATCH_CONSTRAINT. This block handles only modes 2 and 3.
        if (dependencyNode.ready && !dependencyNode.resolved && this.dimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
            ConstraintWidget constraintWidget = this.widget;
            int i = constraintWidget.matchConstraintMode;
            // Mode 2 scales the parent's resolved height by its percent height, rounded: 400 *
            // 0.25 + 0.5 gives 100.
            if (i != 2) {
                // Mode 3 sizes the height from the resolved width and the ratio: side 0
                // multiplies, sides 1 and -1 divide, and any other side gives 0. With width 200
                // and ratio 2, side 0 gives 400 and side 1 gives 100, each rounded by adding 0.5
                // before truncation.
                if (i == 3 && constraintWidget.horizontalRun.dimension.resolved) {
                    int dimensionRatioSide = constraintWidget.getDimensionRatioSide();
                    int dimensionRatio;
                    ConstraintWidget widget;
                    if (dimensionRatioSide != -1) {
                        if (dimensionRatioSide != 0) {
                            if (dimensionRatioSide != 1) {
                                dimensionRatio = 0;
                            } else {
                                widget = this.widget;
                                dimensionRatio = (int) ((widget.horizontalRun.dimension.value / widget.getDimensionRatio()) + 0.5f);
                            }
                        } else {
                            ConstraintWidget widget2 = this.widget;
                            dimensionRatio = (int) ((widget2.horizontalRun.dimension.value * widget2.getDimensionRatio()) + 0.5f);
                        }
                    } else {
                        widget = this.widget;
                        dimensionRatio = (int) ((widget.horizontalRun.dimension.value / widget.getDimensionRatio()) + 0.5f);
                    }
                    dependencyNode.resolve(dimensionRatio);
                }
            } else {
                ConstraintWidget parent2 = constraintWidget.getParent();
                // With no parent, or while the parent's height is unresolved, mode 2 waits for a
                // later call.
                if (parent2 != null) {
                    DependencyNode dependencyNode2 = parent2.verticalRun.dimension;
                    if (dependencyNode2.resolved) {
                        dependencyNode.resolve((int) ((dependencyNode2.value * this.widget.matchConstraintPercentHeight) + 0.5f));
                    }
                }
            }
        }
        DependencyNode dependencyNode3 = this.top;
        if (dependencyNode3.ready) {
            DependencyNode dependencyNode4 = this.bottom;
            if (dependencyNode4.ready) {
                // Nothing is left to compute once both edges and the height have values.
                if (dependencyNode3.resolved && dependencyNode4.resolved && dependencyNode.resolved) {
                    return;
                }
                if (!dependencyNode.resolved && this.dimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                    ConstraintWidget constraintWidget2 = this.widget;
                    // With verticalBehavior 0 and no centring, the height is the distance between
                    // the two targets after margins. Top target 10 with margin 5 and bottom target
                    // 200 with margin -5 give top 15, bottom 195 and height 180.
                    if (constraintWidget2.verticalBehavior == 0 && !constraintWidget2.isCenteredVertically()) {
                        // Only the first dependency of each edge is used as its target.
                        DependencyNode dependencyNode5 = this.top.dependencies.get(0);
                        DependencyNode dependencyNode6 = this.bottom.dependencies.get(0);
                        int i2 = dependencyNode5.value + this.top.margin;
                        int i3 = dependencyNode6.value + this.bottom.margin;
                        this.top.resolve(i2);
                        this.bottom.resolve(i3);
                        dependencyNode.resolve(i3 - i2);
                        return;
                    }
                }
                // Chain style 1 takes the span between the targets but never more than the
                // dimension's max, so a span of 300 with max 250 resolves to 250.
                if (!dependencyNode.resolved && this.dimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT && this.chainStyle == 1 && this.top.dependencies.size() > 0 && this.bottom.dependencies.size() > 0) {
                    DependencyNode dependencyNode7 = this.top.dependencies.get(0);
                    int i4 = ((this.bottom.dependencies.get(0).value + this.bottom.margin) - (dependencyNode7.value + this.top.margin)) - 0;
                    DiaporamaUtils dimensionDependency = this.dimension;
                    int i5 = dimensionDependency.max;
                    if (i4 < i5) {
                        dimensionDependency.resolve(i4);
                    } else {
                        dimensionDependency.resolve(i5);
                    }
                }
                // Places a resolved height inside the span by the vertical bias, with that share
                // of the free space going above. Span 0 to 300, height 100 and bias 0.3 leave 200
                // free, so top is (int)(0 + 0.5 + 60) = 60 and bottom is 160.
                if (dependencyNode.resolved && this.top.dependencies.size() > 0 && this.bottom.dependencies.size() > 0) {
                    DependencyNode dependencyNode8 = this.top.dependencies.get(0);
                    DependencyNode dependencyNode9 = this.bottom.dependencies.get(0);
                    int i6 = dependencyNode8.value + this.top.margin;
                    int i7 = dependencyNode9.value + this.bottom.margin;
                    float verticalBias = this.widget.getVerticalBias();
                    // Both sides on the same node: center without margins
                    if (dependencyNode8 == dependencyNode9) {
                        i6 = dependencyNode8.value;
                        i7 = dependencyNode9.value;
                        verticalBias = 0.5f;
                    }
                    int i8 = i7 - i6 - this.dimension.value;
                    this.top.resolve((int) (i6 + 0.5f + i8 * verticalBias));
                    // Bottom is derived from top, not from its target, so here top plus height
                    // equals bottom.
                    this.bottom.resolve(this.top.value + this.dimension.value);
                }
            }
        }
    }

    @Override
    public void resolveDependencies() {
        ConstraintWidget parent;
        ConstraintWidget parent2;
        // A height already known on the widget takes precedence over any behaviour and resolves
        // the dimension first.
        if (this.widget.hasResolvedHeight) {
            this.dimension.resolve(this.widget.getHeight());
        }
        if (!this.dimension.resolved) {
            // Behaviour is read from the widget only while the height is unknown. The else-if
            // branch below uses the value left from an earlier call.
            this.dimensionBehaviour = this.widget.getVerticalDimensionBehaviour();
            if (this.widget.isInVerticalChain()) {
                this.centerDimension = new ChainDimensionRun(this);
            }
            ConstraintWidget.DimensionBehaviour dimensionBehaviour = this.dimensionBehaviour;
            // MATCH_PARENT under a FIXED parent is resolved outright: parent height 500 with
            // margins 10 and 20 gives 470, and both edges are tied to the parent's edges.
            if (dimensionBehaviour != ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT && dimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_PARENT && (parent2 = this.widget.getParent()) != null && parent2.getVerticalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.FIXED) {
                int height = (parent2.getHeight() - this.widget.top.getMargin()) - this.widget.bottom.getMargin();
                connect(this.top, parent2.verticalRun.top, this.widget.top.getMargin());
                // The bottom margin is negated because it moves the edge up from the parent's
                // bottom.
                connect(this.bottom, parent2.verticalRun.bottom, -this.widget.bottom.getMargin());
                this.dimension.resolve(height);
                return;
            }
            // FIXED resolves to the widget's height; other behaviours go on with the height
            // unresolved.
            if (dimensionBehaviour == ConstraintWidget.DimensionBehaviour.FIXED) {
                this.dimension.resolve(this.widget.getHeight());
            }
        } else if (this.dimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_PARENT && (parent = this.widget.getParent()) != null && parent.getVerticalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.FIXED) {
            connect(this.top, parent.verticalRun.top, this.widget.top.getMargin());
            connect(this.bottom, parent.verticalRun.bottom, -this.widget.bottom.getMargin());
            return;
        }
        DependencyNode dependencyNode = this.dimension;
        // Fast path for a known height: edges are connected by fixed offsets. Every branch
        // returns, so the dependency wiring further down is skipped.
        if (dependencyNode.resolved && this.widget.hasResolvedHeight) {
            ConstraintAnchor[] mAnchors = this.widget.anchors;
            // Throughout this class, anchor index 2 feeds top, 3 feeds bottom and 4 feeds the
            // centre node.
            ConstraintAnchor anchor = mAnchors[2].target;
            if (anchor != null && mAnchors[3].target != null) {
                // A widget centred between two targets only has its margins stored here; no
                // connection is made.
                if (this.widget.isCenteredVertically()) {
                    this.top.margin = this.widget.anchors[2].getMargin();
                    this.bottom.margin = -this.widget.anchors[3].getMargin();
                } else {
                    DependencyNode findTargetNode = findTargetNode(this.widget.anchors[2]);
                    if (findTargetNode != null) {
                        connect(this.top, findTargetNode, this.widget.anchors[2].getMargin());
                    }
                    DependencyNode findTargetNode2 = findTargetNode(this.widget.anchors[3]);
                    if (findTargetNode2 != null) {
                        connect(this.bottom, findTargetNode2, -this.widget.anchors[3].getMargin());
                    }
                    this.top.delegated = true;
                    this.bottom.delegated = true;
                }
                if (this.widget.isInVerticalChain()) {
                    connect(this.centerNode, this.top, this.widget.getVerticalCenterOffset());
                    return;
                }
                return;
            } else if (anchor != null) {
                DependencyNode findTargetNode3 = findTargetNode(this.widget.anchors[2]);
                if (findTargetNode3 == null) {
                    return;
                }
                connect(this.top, findTargetNode3, this.widget.anchors[2].getMargin());
                connect(this.bottom, this.top, this.dimension.value);
                if (this.widget.isInVerticalChain()) {
                    connect(this.centerNode, this.top, this.widget.getVerticalCenterOffset());
                    return;
                }
                return;
            } else {
                // Only a bottom target: top sits the height above bottom, hence the negative
                // offset.
                ConstraintAnchor anchor2 = mAnchors[3];
                if (anchor2.target != null) {
                    DependencyNode findTargetNode4 = findTargetNode(anchor2);
                    if (findTargetNode4 != null) {
                        connect(this.bottom, findTargetNode4, -this.widget.anchors[3].getMargin());
                        connect(this.top, this.bottom, -this.dimension.value);
                    }
                    if (this.widget.isInVerticalChain()) {
                        connect(this.centerNode, this.top, this.widget.getVerticalCenterOffset());
                        return;
                    }
                    return;
                }
                ConstraintAnchor anchor3 = mAnchors[4];
                // Baseline target: the centre follows it, top sits the vertical centre offset
                // above the centre, and bottom the height below top.
                if (anchor3.target != null) {
                    DependencyNode findTargetNode5 = findTargetNode(anchor3);
                    if (findTargetNode5 == null) {
                        return;
                    }
                    connect(this.centerNode, findTargetNode5, 0);
                    connect(this.top, this.centerNode, -this.widget.getVerticalCenterOffset());
                    connect(this.bottom, this.top, this.dimension.value);
                    return;
                } else if (this.widget instanceof Guideline) {
                    return;
                } else {
                    // With no anchors, the widget hangs from its parent's top by its margin
                    // offset, unless it has no parent or its CENTER anchor has a target.
                    if (this.widget.getParent() == null || this.widget.getAnchor(ConstraintAnchor.Type.CENTER).target != null) {
                        return;
                    }
                    connect(this.top, this.widget.getParent().verticalRun.top, this.widget.getMarginOffset());
                    connect(this.bottom, this.top, this.dimension.value);
                    if (this.widget.isInVerticalChain()) {
                        connect(this.centerNode, this.top, this.widget.getVerticalCenterOffset());
                        return;
                    }
                    return;
                }
            }
        }
        ConstraintWidget.DimensionBehaviour dimensionBehaviour2 = this.dimensionBehaviour;
        ConstraintWidget.DimensionBehaviour dimensionBehaviour3 = ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
        // Slow path with the height still open. Mode 2 takes the parent's vertical dimension as
        // source; mode 3 takes the horizontal run's, unless the widget is centred or
        // verticalBehavior is 3.
        if (!dependencyNode.resolved && dimensionBehaviour2 == dimensionBehaviour3) {
            ConstraintWidget constraintWidget = this.widget;
            int i = constraintWidget.matchConstraintMode;
            // Run whose dimension this height is derived from, if any
            WidgetRun sourceRun = null;
            if (i == 2) {
                ConstraintWidget parent3 = constraintWidget.getParent();
                if (parent3 != null) {
                    sourceRun = parent3.verticalRun;
                }
            } else if (i == 3 && !constraintWidget.isCenteredVertically() && constraintWidget.verticalBehavior != 3) {
                sourceRun = constraintWidget.horizontalRun;
            }
            // Makes this height a dependent of the source height, and top and bottom dependents of
            // this height. A later resolution of the source then reaches the edges.
            if (sourceRun != null) {
                DependencyNode dependencyNode2 = sourceRun.dimension;
                this.dimension.dependencies.add(dependencyNode2);
                dependencyNode2.dependents.add(this.dimension);
                DependencyNode dependencyNode3 = this.dimension;
                dependencyNode3.delegated = true;
                dependencyNode3.dependents.add(this.top);
                this.dimension.dependents.add(this.bottom);
            }
        } else {
            // In every other case the dimension is passed to update with this run.
            dependencyNode.update(this);
        }
        ConstraintAnchor anchor4 = this.widget.anchors[2].target;
        // Both targets: the target nodes are updated and position is set to CENTER, so
        // applyConstraints places the widget through applyCenter. A centred widget only keeps its
        // margins.
        if (anchor4 != null && this.widget.anchors[3].target != null) {
            if (this.widget.isCenteredVertically()) {
                this.top.margin = this.widget.anchors[2].getMargin();
                this.bottom.margin = -this.widget.anchors[3].getMargin();
            } else {
                DependencyNode findTargetNode6 = findTargetNode(this.widget.anchors[2]);
                DependencyNode findTargetNode7 = findTargetNode(this.widget.anchors[3]);
                findTargetNode6.update(this);
                findTargetNode7.update(this);
                this.position = RunPosition.CENTER;
            }
            if (this.widget.isInVerticalChain()) {
                // In a chain, the centre node waits on top, with the chain dimension as size
                // source.
                setupDependency(this.centerNode, this.top, 1, this.centerDimension);
            }
        } else if (anchor4 != null) {
            DependencyNode findTargetNode8 = findTargetNode(this.widget.anchors[2]);
            if (findTargetNode8 != null) {
                connect(this.top, findTargetNode8, this.widget.anchors[2].getMargin());
                // Bottom waits on top with the dimension as size and factor 1. The bottom-only
                // branch below uses -1 to put top above bottom.
                setupDependency(this.bottom, this.top, 1, this.dimension);
                if (this.widget.isInVerticalChain()) {
                    setupDependency(this.centerNode, this.top, 1, this.centerDimension);
                }
                // With a dimension ratio the height follows the horizontal run
                if (this.dimensionBehaviour == dimensionBehaviour3 && this.widget.getDimensionRatio() > 0.0f) {
                    WidgetRun horizontalRun = this.widget.horizontalRun;
                    if (horizontalRun.dimensionBehaviour == dimensionBehaviour3) {
                        // The height is linked to the width only when the width is
                        // MATCH_CONSTRAINT too, so a width resolved later reaches this node.
                        horizontalRun.dimension.dependents.add(this.dimension);
                        this.dimension.dependencies.add(this.widget.horizontalRun.dimension);
                        this.dimension.run = this;
                    }
                }
            }
        } else {
            ConstraintAnchor anchor5 = this.widget.anchors[3];
            if (anchor5.target != null) {
                DependencyNode findTargetNode9 = findTargetNode(anchor5);
                if (findTargetNode9 != null) {
                    connect(this.bottom, findTargetNode9, -this.widget.anchors[3].getMargin());
                    setupDependency(this.top, this.bottom, -1, this.dimension);
                    if (this.widget.isInVerticalChain()) {
                        setupDependency(this.centerNode, this.top, 1, this.centerDimension);
                    }
                }
            } else {
                ConstraintAnchor anchor6 = this.widget.anchors[4];
                if (anchor6.target != null) {
                    DependencyNode findTargetNode10 = findTargetNode(anchor6);
                    if (findTargetNode10 != null) {
                        connect(this.centerNode, findTargetNode10, 0);
                        // Top waits on the centre node with factor -1 and the chain dimension;
                        // bottom then follows top by the height.
                        setupDependency(this.top, this.centerNode, -1, this.centerDimension);
                        setupDependency(this.bottom, this.top, 1, this.dimension);
                    }
                } else {
                    ConstraintWidget constraintWidget3 = this.widget;
                    // Same parent fallback as in the fast path, but bottom waits on the height
                    // instead of being fixed.
                    if (!(constraintWidget3 instanceof Guideline) && constraintWidget3.getParent() != null) {
                        connect(this.top, this.widget.getParent().verticalRun.top, this.widget.getMarginOffset());
                        setupDependency(this.bottom, this.top, 1, this.dimension);
                        if (this.widget.isInVerticalChain()) {
                            setupDependency(this.centerNode, this.top, 1, this.centerDimension);
                        }
                        if (this.dimensionBehaviour == dimensionBehaviour3 && this.widget.getDimensionRatio() > 0.0f) {
                            WidgetRun horizontalRun3 = this.widget.horizontalRun;
                            if (horizontalRun3.dimensionBehaviour == dimensionBehaviour3) {
                                horizontalRun3.dimension.dependents.add(this.dimension);
                                this.dimension.dependencies.add(this.widget.horizontalRun.dimension);
                                this.dimension.run = this;
                            }
                        }
                    }
                }
            }
        }
        // A height with nothing to wait for is marked ready, which lets applyConstraints act on
        // it.
        if (this.dimension.dependencies.size() == 0) {
            this.dimension.ready = true;
        }
    }

    @Override
    public void applyTop() {
        DependencyNode dependencyNode = this.top;
        // Only a resolved top reaches the widget; an unresolved one leaves Y unchanged.
        if (dependencyNode.resolved) {
            this.widget.setY(dependencyNode.value);
        }
    }

    @Override
    public void resetRun() {
        // Clears the group and every node so the run can be rebuilt, and drops the run's own
        // resolved flag.
        this.group = null;
        this.top.reset();
        this.bottom.reset();
        this.centerNode.reset();
        this.dimension.reset();
        this.resolved = false;
    }

    @Override
    public boolean supportsWrapContent() {
        // MATCH_CONSTRAINT supports wrap content only in match mode 0; every other behaviour
        // supports it.
        if (this.dimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
            return this.widget.matchConstraintMode == 0;
        }
        return true;
    }

    /**
     * Unlike resetRun, this keeps the group and only marks the dimension unresolved instead of
     * resetting it. The three edge nodes get both a reset and an explicit unresolved flag.
     */
    public void resetSolverVariables() {
        this.resolved = false;
        this.top.reset();
        this.top.resolved = false;
        this.bottom.reset();
        this.bottom.resolved = false;
        this.centerNode.reset();
        this.centerNode.resolved = false;
        this.dimension.resolved = false;
    }

    @Override
    public String toString() {
        return "VerticalRun " + this.widget.getDebugName();
    }
}
