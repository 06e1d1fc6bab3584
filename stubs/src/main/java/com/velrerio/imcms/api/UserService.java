/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ArrayListHandler;
import velrerio.server.Imcms;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Users and roles, read from the users, roles and user_roles_crossref tables. */
public class UserService {

    private static final String USER_COLUMNS = "SELECT user_id, login_name, first_name, last_name, email, active FROM users ";

    public Role getRole(int roleId) {
        Role[] roles = roles(query("SELECT role_id, role_name FROM roles WHERE role_id = ?", roleId));
        return 0 == roles.length ? null : roles[0];
    }

    public Role[] getAllRoles() {
        return roles(query("SELECT role_id, role_name FROM roles ORDER BY role_id"));
    }

    public List<User> getUsersWithRole(Role role) {
        return users(query(USER_COLUMNS + "WHERE user_id IN (SELECT user_id FROM user_roles_crossref WHERE role_id = ?) ORDER BY user_id", role.getId()));
    }

    static User getUser(int userId) {
        List<User> users = users(query(USER_COLUMNS + "WHERE user_id = ?", userId));
        return users.isEmpty() ? null : users.get(0);
    }

    /** The active user with this login name and password, or null. */
    public static User login(String loginName, String password) {
        List<User> users = users(query(USER_COLUMNS + "WHERE login_name = ? AND login_password = ? AND active = 1", loginName, password));
        return users.isEmpty() ? null : users.get(0);
    }

    private static List<User> users(List<Object[]> rows) {
        List<User> users = new ArrayList<User>();
        for (Object[] row : rows) {
            int id = ((Number) row[0]).intValue();
            Role[] roles = roles(query("SELECT r.role_id, r.role_name FROM roles r JOIN user_roles_crossref c ON c.role_id = r.role_id WHERE c.user_id = ? ORDER BY r.role_id", id));
            users.add(new User(id, (String) row[1], (String) row[2], (String) row[3], (String) row[4], ((Number) row[5]).intValue() == 1, roles));
        }
        return users;
    }

    private static Role[] roles(List<Object[]> rows) {
        Role[] roles = new Role[rows.size()];
        for (int i = 0; i < roles.length; i++) {
            roles[i] = new Role(((Number) rows.get(i)[0]).intValue(), (String) rows.get(i)[1]);
        }
        return roles;
    }

    private static List<Object[]> query(String sql, Object... params) {
        try {
            return new QueryRunner(Imcms.getApiDataSource()).query(sql, new ArrayListHandler(), params);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
