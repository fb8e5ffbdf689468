package de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.factory;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.factory.ICophylogenyFactory;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.Association;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.Tanglegramm;

/**
 * This singleton factory creates empty <code>Tanglegramm</code> and <code>Association</code> objects.
 *
 */
public class CophylogenyFactory implements ICophylogenyFactory {

	/**
	 * The local reference to the singleton of this factory.
	 */
	private static CophylogenyFactory singleton;

	/**
	 * Private constructor of the singleton
	 */
	private CophylogenyFactory() {

	}

	/**
	 * Creates and/or returns the singleton instance of $this
	 * 
	 * @return The singleton instance of $this
	 */
	public static CophylogenyFactory getSingleton() {
		// Created lazily on the first call; later calls return the same instance.
		if (singleton == null) {
			singleton = new CophylogenyFactory();
		}

		return singleton;
	}

	/**
	 * Creates an empty <code>Tanglegramm</code> object.
	 */
	@Override
	public Tanglegramm createTanglegramm() {
		// Each call returns a new, separate object.
		return new Tanglegramm();
	}

	@Override
	public Association createAssociation() {
		return new Association();
	}

	@Override
	public Object createObject(String objectName) {
		// Names compare case-insensitively against the spellings written here; any other name
		// yields null, and a null name throws NullPointerException.
		if(objectName.equalsIgnoreCase("Tanglegramm")) return new Tanglegramm();
		if(objectName.equalsIgnoreCase("Association")) return new Association();
		return null;
	}
}
