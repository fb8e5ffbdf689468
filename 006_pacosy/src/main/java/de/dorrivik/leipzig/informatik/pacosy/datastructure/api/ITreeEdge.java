/*
 * Narrows IEdge so that source and target come back as ITreeNode, while the setters still accept
 * any INode; the other overrides repeat IEdge's signatures unchanged.
 */
package de.dorrivik.leipzig.informatik.pacosy.datastructure.api;

public interface ITreeEdge extends IEdge {

    @Override
    ITreeNode getSource();

    @Override
    void setSource(INode node);

    @Override
    ITreeNode getTarget();

    @Override
    void setTarget(INode node);

    @Override
    double getLength();

    @Override
    void setLength(double length);

    @Override
    int getBootstrap();

    @Override
    void setBootstrap(int Bootstrap);

}
