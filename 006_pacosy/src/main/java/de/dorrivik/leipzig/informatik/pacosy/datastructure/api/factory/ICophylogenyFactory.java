package de.dorrivik.leipzig.informatik.pacosy.datastructure.api.factory;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.IAssociation;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.ITanglegramm;

/**
 * Factory that create new objects for the DAO (data access object).
 */
public interface ICophylogenyFactory extends IDaoFactory{

    /**
     * Creates an empty tanglegramm.
     */
    ITanglegramm createTanglegramm();

    /**
     * Creates an association with no nodes yet.
     */
    IAssociation createAssociation();

}
