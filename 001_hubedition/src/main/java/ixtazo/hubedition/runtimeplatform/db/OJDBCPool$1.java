package ixtazo.hubedition.runtimeplatform.db;

/**
 * Empty class with no members and no behavior.
 */
class OJDBCPool$1{
	
}
