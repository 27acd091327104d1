package com.galrotor.management.security.dao.sqlmap;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.template.SqlMapDaoTemplate;
import com.galrotor.management.security.dao.AsmDao;
import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.dao.SequenceDao;
import com.galrotor.management.security.dao.SequenceKey;
import com.galrotor.management.security.datamodel.impl.BaseEntityImpl;

/**
 * BaseSqlMapDao provides common operations to all SqlMapDao for AMS.
 *
 */

public class BaseSqlMapDao extends SqlMapDaoTemplate implements AsmDao{

	/**
	 * Identifies which row of the sequence table supplies new IDs for this DAO; set once in the
	 * constructor.
	 */
	private SequenceKey sequenceKey;
	/**
	 * Looked up lazily on first use, not in the constructor. Concurrent first calls may each fetch
	 * it, and the last assignment wins.
	 */
	private SequenceDao sequenceDao=null;

    public BaseSqlMapDao(DaoManager daoManager,SequenceKey sequenceKey)
    {
        super(daoManager);
        this.sequenceKey=sequenceKey;
    }



	/**
	 * BaseSqlMapDao initialized with a table name and sequenceID.
	 * @param  daoManager - daoManager instance to handle database
	 * @param  tableName - The table name for obtaining the next unique ID.
	 * @param  sequenceID - Unique identifier of the sequence row
	 */
    public BaseSqlMapDao(DaoManager daoManager, String tableName, String sequenceID)
    {
        super(daoManager);
        this.sequenceKey=new SequenceKey(tableName,sequenceID);
    }


	/**
	 * @return  The database table name the object class represents
	 */
    public String getTableName()
        {return sequenceKey.getTableName();}


   /**
    * @return The table row the object class represents
    */
    public String getSequenceID()
        { return sequenceKey.getSequenceID(); }


   /**
    * @return  The next available ID for the object that can be inserted into the database
    */
   protected long getNextKey(){
	   // Each call consumes a value from the sequence, so calling it without inserting leaves gaps
	   // in the IDs.
	   return getSequenceDao().getNextKey(sequenceKey);
	}

   /**
	* Assigns an ID to the given entity's unique ID field to the next sequental
	* value maintained in the database
	*
	* @param entity Object whose unique ID is to be assigned
    */
	@SuppressWarnings("deprecation")
	protected void assignNextID(BaseEntityImpl entity) {
		// Overwrites any ID the entity already holds, so call it only for new entities before they
		// are inserted.
		entity.setID(this.getNextKey());
	}


   protected SequenceDao getSequenceDao(){
   	if (sequenceDao==null) {
   		sequenceDao=DaoFactory.getSequenceDao();
   	}
   	return sequenceDao;
   }

	/* (non-Javadoc)
	 * @see com.galrotor.management.security.dao.AsmDao#startTransaction()
	 */
	public void startTransaction() {
	    // These delegate to the shared DaoManager, so the transaction covers every DAO from that
	    // manager on the current thread, not just this one. Pair startTransaction with
	    // endTransaction, and call commitTransaction between them to keep the changes.
	    daoManager.startTransaction();

	}

	/* (non-Javadoc)
	 * @see com.galrotor.management.security.dao.AsmDao#commitTransaction()
	 */
	public void commitTransaction() {
		daoManager.commitTransaction();

	}

	/* (non-Javadoc)
	 * @see com.galrotor.management.security.dao.AsmDao#endTransaction()
	 */
	public void endTransaction() {
		daoManager.endTransaction();

	}



}
