/*
 * Builds and runs a read, migrate and write pipeline whose classes are named at run time. init()
 * takes the reader, migrator, writer and data class names from the system properties READER,
 * MIGRATOR, WRITER and MIGDATA, creates each one by reflection and initializes it.
 * startMigration() then reads a file into a source data object, converts it into a destination
 * data object and writes the destination. init() must succeed before startMigration(), because the
 * pipeline fields stay null until then.
 */
package com.galrotor.migration.utils;

import com.galrotor.migration.common.AbortException;
import com.galrotor.migration.common.MigConfig;
import com.galrotor.migration.common.MigLogger;

import java.util.Properties;

public class MigrationUtility {

	static MigLogger logger = (MigLogger) MigLogger.getLogger(MigrationUtility.class);
	
	protected String readerClassName;
	protected String migratorClassName;
	protected String writerClassName;
	protected String migDataClassName ;

        /**
         * When true, init() neither loads nor initializes a migrator and startMigration() hands
         * the source data straight to the writer; set it before init(), which reads it.
         */
        private boolean skipConversion = false;
	
	IReader reader;
	IMigrator migrator;
	IWriter writer;
	IMigData srcMigData;
	IMigData destMigData;

	/**
	 * @param argv
	 */
	public static void main(String argv[])
			throws AbortException {
		MigrationUtility migUtil = new MigrationUtility();
		if (migUtil.init()) {
			migUtil.startMigration(argv[0]);
		} else {
			DisplayMessage.print("Migration Failed");
		}
	}

        public MigrationUtility() {
            this(false);
        }
        
    public MigrationUtility(boolean skipFlag) {
            setSkipConversion(skipFlag);
    }
	public void setSkipConversion(boolean skip){
            skipConversion = skip;
        }
        public boolean isSkipConversion(){
            return skipConversion;
        }
	/**
	 * Each stage runs only if the stage before it returned true, so a failed read skips both
	 * migration and writing.
	 */
	public boolean startMigration (String FileName) throws AbortException {
		boolean rt = false ;
		rt = reader.Read(FileName, srcMigData);
		if (rt) {
                    if (!isSkipConversion()) {
                        rt = migrator.Migrate(srcMigData, destMigData);
                    } else {
                        DisplayMessage.print("Migrator is SKIPPed..........");
                        // The destination now points to the same object the reader filled, so the
                        // writer gets the unconverted data and the separately created destination
                        // instance is not used.
                        destMigData = srcMigData;
                    }
		}
		if (rt) {
                    rt = writer.Write(destMigData);
		}
		if (rt) {
				DisplayMessage.print("Task Migration Successful");
		} else {
				DisplayMessage.print("Task Migration Failed");
		}		
		return (rt);		
	}
	
	/**
	 * A non-null config is passed to each component's init; with null, each component's
	 * no-argument init is called instead.
	 */
	public boolean init(MigConfig migrationConfig){
		try {
                    if(isSkipConversion()){
                        DisplayMessage.print("Intermediate Migrator is not involved...");
                    }
			Properties properties = System.getProperties();
			readerClassName	= properties.getProperty(MigConstants.READER);
			if (!isSkipConversion()) {
                            migratorClassName = properties.getProperty(MigConstants.MIGRATOR);
                        }
			writerClassName = properties.getProperty(MigConstants.WRITER);
			migDataClassName= properties.getProperty(MigConstants.MIGDATA);
			
			// A missing property leaves the name null, and Class.forName then throws
			// NullPointerException, which the generic catch below turns into a false return.
			Class readerClass = Class.forName(readerClassName);
			Class migratorClass = null;
                        if (!isSkipConversion()) {
                            migratorClass = Class.forName(migratorClassName);
                        }
			Class writerClass = Class.forName(writerClassName);
			Class migDataClass = Class.forName(migDataClassName);

			reader = (IReader)readerClass.newInstance();
			if (!isSkipConversion()) {
                            migrator = (IMigrator)migratorClass.newInstance();
                        }
			writer = (IWriter)writerClass.newInstance();
			// The source and destination are two separate instances of the same MIGDATA class.
			srcMigData = (IMigData)migDataClass.newInstance();
			destMigData= (IMigData)migDataClass.newInstance();
						
			if (migrationConfig != null) {
				reader.init(migrationConfig);
                                if (!isSkipConversion()) {
                                    migrator.init(migrationConfig);
                                }
				writer.init(migrationConfig);
				srcMigData.init();
				destMigData.init();
						
			} else {
                            	reader.init();
                                if (!isSkipConversion()) {
                                    migrator.init();
                                }
				writer.init();
				srcMigData.init();
				destMigData.init();
					
			}
			return true;
		} catch (ClassNotFoundException classNotFoundException) {
			DisplayMessage.print("Class not Found: " + classNotFoundException.getMessage());
			logger.error("Exception", classNotFoundException);	
			return false;
		} catch (InstantiationException instantiationException) {
			DisplayMessage.print("Failed during Instantiation: " + instantiationException.getMessage());
			logger.error("Exception", instantiationException);
			return false;
		} catch (IllegalAccessException illegalAccessException) {
			DisplayMessage.print("Failed Access: " + illegalAccessException.getMessage());
			logger.error("Exception", illegalAccessException);
			return false;
		} catch (Exception e) {
			DisplayMessage.print("Unknown Exception: " + e.getMessage());
			logger.error("Exception", e);
			e.printStackTrace();
			return false;
		}

	}

     /**
      * Same as init(null), so each component uses its no-argument init.
      */
     public boolean init() {
        return init(null);
     }
}
