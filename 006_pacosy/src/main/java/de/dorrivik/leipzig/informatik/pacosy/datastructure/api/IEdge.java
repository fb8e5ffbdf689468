package de.dorrivik.leipzig.informatik.pacosy.datastructure.api;

/**
 * represents an Edge of a Tree
 */
public interface IEdge {

    /**
     *
     * @return Source
     */
    INode getSource();

    /**
     *
     * @param node Source
     */
    void setSource(INode node);

    /**
     *
     * @return Target
     */
    INode getTarget();

    /**
     *
     * @param node Target
     */
    void setTarget(INode node);

    /**
     *
     * @return Length
     */
    double getLength();

    /**
     *
     * @param length length
     */
    void setLength(double length);

    /**
     *
     * @return Bootstrap value
     */
    int getBootstrap();

    /**
     *
     * @param Bootstrap Bootstrap value
     */
    void setBootstrap(int Bootstrap);

}
