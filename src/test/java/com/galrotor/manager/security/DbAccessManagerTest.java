package com.galrotor.manager.security;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.galrotor.manager.security.datamodel.DbAccess;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.manager.utils.IndustrialStrengthEncryption;
import com.galrotor.manager.utils.KeyManager;
import com.galrotor.manager.utils.PasswordManager;

public class DbAccessManagerTest extends ManagerContextTestBase
{
    /** A data source login of a user: added, changed and removed as the user pages do. */
    @Test
    public void addUpdateDeleteDataSourceOfUser() throws Exception
    {
        DbAccessManager access = DbAccessManager.getInstance();
        String ds = unique("ds");
        access.addDbAccess("demo", ds, "dblogin", "secret1");

        DbAccess read = access.getDbAccess("demo", ds);
        assertNotNull(read);
        assertEquals("dblogin", read.getDbLogin());
        assertEquals("secret1", read.getDbPassword());
        assertEquals(1L, read.getPartitionId());

        access.updateDbAccess("demo", ds, "other", "secret2");
        read = access.getDbAccess("demo", ds);
        assertEquals("other", read.getDbLogin());
        assertEquals("secret2", read.getDbPassword());
        assertEquals(1, countFor(access, ds));

        access.deleteDbAccess("demo", ds);
        assertNull(access.getDbAccess("demo", ds));
    }

    /**
     * The request API's AddDBAccess encrypts the password of a data source login before anything
     * decrypted one (the key manager's home not set yet, as after a start).
     */
    @Test
    public void dataSourcePasswordEncryptedFirstDecryptsAgain() throws Exception
    {
        KeyManager.setPlatformHome(null);
        assertEquals("secret1", IndustrialStrengthEncryption.decrypt(IndustrialStrengthEncryption.encrypt("secret1")));
    }

    /** A keystore password put into the pfile of a home is read back from it. */
    @Test
    public void keystorePasswordOfThePfileReadsBack() throws Exception
    {
        File home = Files.createTempDirectory("home").toFile();
        new File(home, "conf").mkdir();
        PasswordManager passwords = new PasswordManager();
        passwords.encryptKeystorePw(home.getPath() + File.separator, "keystore1");
        assertEquals("keystore1", passwords.getKeystorePassword(home.getPath() + File.separator));
    }

    private static int countFor(DbAccessManager access, String ds) throws Exception
    {
        int n = 0;
        for (DbAccess a : access.getDbAccess("demo")) {
            n += a.getDataSource().equals(ds) ? 1 : 0;
        }
        return n;
    }
}
