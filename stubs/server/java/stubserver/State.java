// Stand-in for the app's API server (for tests and the README's start command), not the real
// service: the in-memory state it answers from, loaded from the seed file stubserver/seed.json.
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything the stand-in server knows. All fields are public so a test can read and change
 * them; the server handles one request at a time while holding this object's monitor, so a test
 * that changes the state while the app runs should do it inside {@code synchronized (state)}.
 * JSON names in the seed file are the field names.
 */
public class State {

    public static class User {
        public String uname;
        /** The plain password; the client sends MD5(password + "qmdg"). */
        public String password;
        public String token;
        public boolean banned;
    }

    public static class Company {
        public String icon, logo, cname, scope, address, phone;
        /** The balance, as the app's Company.account (a String). */
        public String account;
    }

    public static class Address {
        public String address, lat, lng;
    }

    /** A task (the app's Active); "company" and "sign" of a reply are computed. */
    public static class Task {
        public int id;
        public String title, keyword, cover;
        public int add_time, work_time, work_over, sign_end, quota;
        /** 4 recruiting, 6 taking materials, 7 working, 8 to evaluate, 11 finished. */
        public int status;
        public float wage;
        public String remind, info;
        public List<Address> work_group = new ArrayList<>();
        public List<Address> material_group = new ArrayList<>();
    }

    /** A person who signed up for task gid: status 1 signed up, 3 chosen. */
    public static class Sign {
        public int gid, uid;
        public String uname, avatar;
        public int credit, level, status;
        /** Set when a chosen person's QR code was scanned (active/material). */
        public boolean took_material;
    }

    /** A worker of task gid: status 4 not arrived, 5 asks to start, 7 working, 8 asks to end, 10 ended. */
    public static class Employee {
        public int gid, uid;
        public String uname, avatar;
        public int credit, level, status;
        public String work_address;
        /** Where the worker last was, or null. */
        public Address location;
    }

    /** A finance record (the app's MAccount). */
    public static class Finance {
        public String title, keyword, cover;
        public int work_time, work_over;
        public String money;
    }

    /** A message of the message center: status 0 unread, 1 read. */
    public static class Message {
        public int id, status, push_type;
        public String title, content;
        public int ctime;
    }

    /** Share text; in task_share "{id}" and "{title}" are replaced by the task's. */
    public static class Share {
        public String url, title, content;
    }

    public static class Version {
        public String version, url;
    }

    public static class Complaint {
        public String uname;
        public int gid, uid;
        public String content;
    }

    public static class Suggestion {
        public String uname;
        public String content;
    }

    public static class Comment {
        public int gid, point;
        public List<Integer> uids = new ArrayList<>();
    }

    public List<User> users = new ArrayList<>();
    public Company company = new Company();
    public List<Task> tasks = new ArrayList<>();
    public List<Sign> signs = new ArrayList<>();
    public List<Employee> employees = new ArrayList<>();
    public List<Finance> finance = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public Share task_share = new Share();
    public Share app_share = new Share();
    public Version version = new Version();
    /** What the app stored: feedback/complaint, feedback/suggest, active/comment. */
    public List<Complaint> complaints = new ArrayList<>();
    public List<Suggestion> suggestions = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();

    /** Reads a fresh state from the class path resource /stubserver/seed.json. */
    public static State load() {
        try (InputStream in = State.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("stubserver/seed.json is not on the class path");
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            return new Gson().fromJson(reader, State.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read stubserver/seed.json", e);
        }
    }

    public User user(String uname) {
        for (User u : users) {
            if (u.uname.equals(uname)) return u;
        }
        return null;
    }

    public User userByToken(String token) {
        for (User u : users) {
            if (u.token != null && u.token.equals(token)) return u;
        }
        return null;
    }

    public Task task(int id) {
        for (Task t : tasks) {
            if (t.id == id) return t;
        }
        return null;
    }

    public List<Task> tasksWithStatus(int status) {
        List<Task> out = new ArrayList<>();
        for (Task t : tasks) {
            if (t.status == status) out.add(t);
        }
        return out;
    }

    public List<Sign> signsOf(int gid) {
        List<Sign> out = new ArrayList<>();
        for (Sign s : signs) {
            if (s.gid == gid) out.add(s);
        }
        return out;
    }

    public List<Employee> employeesOf(int gid) {
        List<Employee> out = new ArrayList<>();
        for (Employee e : employees) {
            if (e.gid == gid) out.add(e);
        }
        return out;
    }

    public Message message(int id) {
        for (Message m : messages) {
            if (m.id == id) return m;
        }
        return null;
    }
}
