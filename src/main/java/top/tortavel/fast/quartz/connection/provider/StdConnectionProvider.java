/*
 * Quartz connection provider that borrows connections from the application's Spring DataSource
 * bean rather than keeping a pool of its own.
 */
package top.tortavel.fast.quartz.connection.provider;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.quartz.utils.ConnectionProvider;

import top.tortavel.fast.quartz.utils.SpringContextUtil;

public class StdConnectionProvider implements ConnectionProvider {

    /**
     * The field is static, so the resolved DataSource is shared by all instances; setDataSource
     * presets it and skips the lookup.
     */
    private static DataSource dataSource;

    /**
     * Get a database connection.
     *
     * @return a Connection.
     */
    @Override
    public Connection getConnection() throws SQLException {
        // The DataSource is looked up lazily on first use, which requires SpringContextUtil to
        // hold the context by then.
        if (dataSource == null) {
            dataSource = SpringContextUtil.getBean(DataSource.class);
        }
        return dataSource.getConnection();
    }

    /**
     * Directs pool shutdown.
     */
    @Override
    public void shutdown() throws SQLException {
        //empty
    }

    /**
     * Intialize the connection pool.
     */
    @Override
    public void initialize() throws SQLException {
        //empty
    }

    public static void setDataSource(DataSource dataSource) {
        StdConnectionProvider.dataSource = dataSource;
    }
}
