package com.beldavia.cptk.input.dao;

import com.beldavia.cptk.common.dao.PositionNode;

/**
 * A node of a cophylogeny read from or written to a file: an InputHostNode or an
 * InputParasiteNode.
 */
public abstract class InputNode extends PositionNode {
}
