/*
 * Plain mutable holder for a data source name, login and password. The no-argument constructor
 * starts all three as empty strings, so the getters return "" rather than null until a setter
 * stores something else. The three-argument constructor and the setters store values as given,
 * without checks.
 */
package com.galrotor.afc.security;

public class AffiniumDataSourceCredentials
{
    private String _datasource;
    private String _login;
    private String _pwd;

    // ===========================================================================================================
    // CTOR...

    public AffiniumDataSourceCredentials()
    {
        _datasource = "";
        _login = "";
        _pwd = "";
    }

    public AffiniumDataSourceCredentials(String ds, String login, String pwd)
    {
        _datasource = ds;
        _login = login;
        _pwd = pwd;
    }

    // ===========================================================================================================
    // public

    public String getDataSource()
    {
        return _datasource;
    }

    public void setDataSource(String val)
    {
        _datasource = val;
    }

    public String getLogin()
    {
        return _login;
    }

    public void setLogin(String val)
    {
        _login = val;
    }

    public String getPassword()
    {
        return _pwd;
    }

    public void setPassword(String val)
    {
        _pwd = val;
    }
}
