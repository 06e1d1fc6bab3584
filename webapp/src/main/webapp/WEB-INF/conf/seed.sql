-- Users and roles the web application starts with (see README).
MERGE INTO roles KEY (role_id) VALUES (0, 'Superadmin'), (2, 'Users'), (3, 'Editors'), (4, 'Subscribers'), (5, 'Chat admins');
MERGE INTO users (user_id, login_name, login_password, first_name, last_name, email, active) KEY (user_id) VALUES
    (1, 'admin', 'admin', 'Ada', 'Admin', 'admin@example.com', 1),
    (2, 'user', '', '', '', '', 1),
    (3, 'editor', 'editor', 'Eva', 'Editor', 'eva@example.com', 1),
    (4, 'anna', 'anna', 'Anna', 'Andersson', 'anna@example.com', 1),
    (5, 'bo', 'bo', 'Bo', 'Berg', '', 1),
    (6, 'carl', 'carl', 'Carl', 'Carlsson', 'carl@example.com', 0),
    (7, 'mona', 'mona', 'Mona', 'Moderator', 'mona@example.com', 1),
    (8, 'nils', 'nils', 'Nils', 'Nobody', '', 1);
MERGE INTO user_roles_crossref KEY (user_id, role_id) VALUES
    (1, 0), (1, 2), (2, 2), (3, 2), (3, 3), (4, 2), (4, 4), (5, 2), (5, 4), (6, 2), (6, 4), (7, 2), (7, 5);
