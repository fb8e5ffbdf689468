package de.dorrivik.leipzig.informatik.pacosy.datastructure.api.factory;

/**
 * Factory that create new objects for the DAO (data access object).
 */
public interface IDaoFactory {

    /**
     * Factory-method that create object for the DAO (data access object).
     *
     * @param queryKey key
     * @return new (unfilled) Dao-Object with correct type
     */
    Object createObject(String queryKey);

}
