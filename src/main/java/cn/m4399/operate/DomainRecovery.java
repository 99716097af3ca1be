package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.NetRequest;
import cn.m4399.operate.support.network.NetResponse;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The feature of domain recovery:
 *
 * <li>1. Auto resolve url fall back to a recovered domain.</li>
 * <li>2. Domain break inspection.</li>
 * <li>3. Auto restore domain.</li>
 * <li>4. Periodically check whether to restore use the default domain.
 * <p>
 * Your main domain is always as the first one, and handy domain follows by.
 */
public class DomainRecovery {
    /**
     * Status codes at or above this count as a failure, e.g. 404 and 500 do, 302 does not.
     */
    private static final int HTTP_ERROR_CODE = 400;
    /**
     * Only codes strictly below this count as a failure, e.g. -13 does, while -12 and 0 do not.
     */
    private static final int ERROR_CODE_LIMIT = -12;

    /** The broken record file to store the broken domain and its broken time. */
    static final String RECORD_FILE_NAME = "recovery_record.properties";

    /** The lock to operate on store file. */
    private final ReentrantLock lock = new ReentrantLock(true);

    /**
     * Restore checks posted here run on the main thread; RestoreCheckTask only starts a request
     * from it and handles the answer in its callback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Record the broken domain and its restore time. */
    RecordStore recordStore;

    /** All groups of handy domains. */
    DomainCycle[] cycles;

    /** All domain and its index position status in cycles. */
    private final Map<String, DomainIndex> indexes = new ConcurrentHashMap<>();

    /** Inform the domain changed state. */
    private DomainListener listener;

    /**
     * Each row of domains is one group with its main domain first; a group whose index is past the
     * end of checkEndpointApis gets a null check API, which turns off automatic restore checks for
     * it.
     */
    public void init(String[][] domains, String[] checkEndpointApis, String rootDir,
            DomainListener listener) {
        this.listener = listener;

        // The file is created first because RecordStore only loads properties from an existing
        // file; without them every save, replace and remove does nothing.
        final File recordFile = new File(rootDir, RECORD_FILE_NAME);
        FileUtils.ensureFile(recordFile);

        // The store must exist before the cycles are built, since the DomainCycle constructor can
        // write to it.
        recordStore = new RecordStore(recordFile.getAbsolutePath());

        final int n = domains.length;
        cycles = new DomainCycle[n];

        // Expired records are dropped from the file here, so a cycle only starts on a backup
        // domain whose restore time is still ahead.
        Map<String, Long> records = recordStore.loadRecords();

        for (int i = 0; i < n; i++) {
            String[] group = domains[i];
            final String checkEndpointApi = checkEndpointApis.length > i ? checkEndpointApis[i]
                    : null;
            cycles[i] = new DomainCycle(group, checkEndpointApi, records);

            // A domain listed in more than one group is indexed by the last group that contains
            // it, since put overwrites.
            for (int j = 0; j < group.length; j++) {
                indexes.put(group[j], new DomainIndex(i, j));
            }
        }

        log("[DomainRecovery] domain registered: %s\n", indexes);
    }

    public void reportHttpStatus(String url, int code) {
        report(url, code, new Precondition<Integer>() {
            @Override
            public boolean test(Integer code) {
                return code >= HTTP_ERROR_CODE;
            }
        });
    }

    public void reportErrorCode(String url, int code) {
        report(url, code, new Precondition<Integer>() {
            @Override
            public boolean test(Integer code) {
                return code < ERROR_CODE_LIMIT;
            }
        });
    }

    /**
     * Report result of a url to touch domain feature, e.g. auto switch, broken domain tracking, or
     * automatic recovery.
     * 
     * @param url The url to report.
     * @param code The open code of a url.
     */
    private void report(String url, int code, Precondition<Integer> precondition) {
        // Reports are dropped while offline, so failures caused by a missing network never count
        // against a domain.
        if (isNotReady()) {
            log("[DomainRecovery] Domain Recovery not ready\n");
            return;
        }

        if (NetworkUtils.isUnavailable()) {
            log("[DomainRecovery] No available net work\n");
            return;
        }

        String domain = extractHost(url);
        if (domain == null) {
            return;
        }

        if (!precondition.test(code)) {
            return;
        }

        DomainIndex index = findIndex(domain);
        if (index == null) {
            return;
        }

        // If the domain is using, we can set up a switchDomain.
        DomainCycle cycle = cycles[index.groupIndex];
        // Only failures on the domain in use count; late reports for a domain already left do not
        // push the cycle further.
        if (cycle.index != index.itemIndex) {
            log("[DomainRecovery] domain '%s' not using now, so ignore reporting\n", url);
            return;
        }

        Domain broken = cycle.get(index.itemIndex);
        // Each counted report adds one; the third one since the last reset marks the domain
        // broken.
        broken.reportBroken();

        log("[DomainRecovery] report url: %s(%s), %d\n", url, domain, code);

        if (broken.isBroken()) {
            // Whether the domain is broken can be handled by cycle.switchDomain().
            Domain newDomain = cycle.switchDomain();
            // The listener passed to init is called without a null check, so it must be non-null
            // once a switch can happen.
            listener.onDomainChanged(domain, newDomain.domain);
        }
    }

    /**
     * Resolve the url to suit the domain state, the url with a available domain.
     * 
     * @param url The url to resolve.
     * @return The resolved url based on domain state.
     */
    public String resolveUrl(String url) {
        if (isNotReady()) {
            log("[DomainRecovery] Domain Recovery not ready\n");
            return url;
        }

        String domain = extractHost(url);
        if (domain == null) {
            log("[DomainRecovery] unable to get host in url '%s'\n", url);
            return url;
        }

        DomainIndex index = findIndex(domain);
        if (index == null) {
            return url;
        }

        DomainCycle cycle = cycles[index.groupIndex];
        // Captured before shouldRestore() can reset the index, so the record removed below is that
        // of the backup domain just left.
        Domain current = cycle.current();

        // Restore the domain state only once!
        if (cycle.shouldRestore()) {
            recordStore.remove(current.domain);
            log("[DomainRecovery] restore domain directly: %s(%s)\n", current.domain, url);
        }

        // Read again because shouldRestore() may have moved the cycle back to the main domain.
        String newDomain = cycle.current().domain;
        if (newDomain.equals(domain)) {
            return url;
        }

        String newUrl = url.replaceFirst(Pattern.quote(domain), Matcher.quoteReplacement(newDomain));
        log("[DomainRecovery] lookup url '%s', and get '%s'\n", url, newUrl);

        return newUrl;
    }

    /**
     * @return Whether the domain recovery is not ready yet.
     */
    private boolean isNotReady() {
        return cycles == null || recordStore == null;
    }

    /**
     * Find a specify domain position in all handy domains.
     * 
     * @param domain the domain to find.
     * @return the index of a domain.
     */
    DomainIndex findIndex(String domain) {
        return indexes.get(domain);
    }

    /**
     * Get the host from the url.
     * 
     * @param url The url to get domain.
     * @return The domain in the url. null if no domain matched.
     */
    String extractHost(String url) {
        try {
            // Strings starting with "http" are parsed for their host; any other string with a dot
            // is taken as a bare host. A null or malformed url ends in the catch and yields null.
            if (url.startsWith("http") || url.startsWith("https")) {
                return new URL(url).getHost();
            } else if (url.contains(".")) {
                return url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void log(String format, Object... args) {
        Logger.debug(format, args);
    }

    /** The index of a domain. */
    static class DomainIndex {
        /**
         * Position of the group in cycles.
         */
        int groupIndex;
        /**
         * Position of the domain inside its group; 0 is the main domain.
         */
        int itemIndex;

        public DomainIndex(int groupIndex, int itemIndex) {
            this.groupIndex = groupIndex;
            this.itemIndex = itemIndex;
        }

        @Override
        public String toString() {
            return "Index{" + "i=" + groupIndex + ", j=" + itemIndex + '}';
        }
    }

    /** The record store of broken domain and its automatically restore time. */
    class RecordStore {
        /**
         * Values are restore times in epoch milliseconds, stored as strings.
         */
        private final String path;
        Properties properties;

        public RecordStore(String path) {
            this.path = path;
            final File file = new File(path);
            if (FileUtils.exists(file)) {
                properties = PropertiesHelper.load(file);
            }
        }

        void save(String domain, long time) {
            if (!isLoaded()) {
                return;
            }

            properties.put(domain, String.valueOf(time));
            PropertiesHelper.store(new File(path), properties);
        }

        /**
         * Remove the domain record to restore the domain state, that is we think the domain is no
         * longger broken, and it can be used again.
         */
        public void remove(Object domain) {
            if (!isLoaded()) {
                return;
            }

            // The lock is reentrant, which lets loadRecords() call this while already holding it.
            lock.lock();
            try {
                properties.remove(domain);
                PropertiesHelper.store(new File(path), properties);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Get all the broken domain and its automatically restore time in past saved files.
         * 
         * @return A map with key is the broken domain; and value is the restore time of a broken
         *         domain.
         */
        public Map<String, Long> loadRecords() {
            Map<String, Long> records = new ConcurrentHashMap<>();

            if (!isLoaded()) {
                return records;
            }

            lock.lock();
            try {
                // Iterate over a snapshot, expired records are removed while looping.
                for (Object key : properties.keySet().toArray()) {
                    String value = (String) properties.get(key);
                    if (value == null) {
                        continue;
                    }

                    try {
                        // A value that is not a number is skipped and stays in the file.
                        final long time = Long.parseLong(value);
                        // A record whose restore time has passed is removed from the file and not
                        // returned.
                        if (time < System.currentTimeMillis()) {
                            // Do not restore it here, trying to resolving url later.
                            remove(key);
                        } else {
                            records.put((String) key, time);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                lock.unlock();
            }

            return records;
        }

        private boolean isLoaded() {
            return properties != null;
        }

        /** Replace old broken domain with a new one with a given time. */
        void replace(String oldBroken, String newBroken, long restoreAt) {
            if (!isLoaded()) {
                return;
            }

            properties.remove(oldBroken);
            properties.put(newBroken, String.valueOf(restoreAt));
            PropertiesHelper.store(new File(path), properties);
        }
    }

    /** The cycle of all handy domains of same purpose. */
    class DomainCycle {
        /**
         * One hour, 3,600,000 ms.
         */
        static final long EXTEND_INTERVAL_MS = 1 * 3600 * 1000L;

        /** Use the main domain by default. */
        int index = 0;
        /** The endpoint api to restore domain automatically. */
        final String checkApi;
        final private Domain[] domains;

        /** The scheduled time for an attempt to restore. */
        long restoreAt = Long.MAX_VALUE;

        /**
         * Used only by the scheduleCheck() task: its first run extends without judging the answer.
         */
        boolean checked = false;

        private Runnable task;

        /**
         * Index 0 is never taken from records; if several backup domains of a group have records,
         * the last one in list order becomes current.
         */
        public DomainCycle(String[] list, String checkApi, Map<String, Long> records) {
            domains = new Domain[list.length];
            this.checkApi = checkApi;

            for (int i = 0; i < domains.length; i++) {
                final String domain = list[i];
                domains[i] = new Domain(domain);

                // Use main domain if there is no broken record yet.
                // No need to schedule the restore task when using main domain.
                if (i == 0 || !records.containsKey(domain)) {
                    continue;
                }

                index = i;
                Long time = records.get(domain);
                if (time != null) {
                    // scheduleRestore() without executing right now.
                    restoreAt = time;
                    // Delay is the time left until the stored restore time.
                    scheduleRestore(restoreAt - System.currentTimeMillis());
                } else { // No last time restore record, so extend using a little time.
                    restoreAt = System.currentTimeMillis() + EXTEND_INTERVAL_MS;
                    scheduleRestore(EXTEND_INTERVAL_MS);
                    recordStore.save(domain, restoreAt);
                }
            }
        }

        /** Restore domain out of broken effectively. */
        final void reset() {
            // Back to the main domain; a restoreAt of Long.MAX_VALUE keeps shouldRestore() false
            // until the next switch.
            index = 0;
            restoreAt = Long.MAX_VALUE;

            // Cancels only a restore task posted on the handler.
            if (task != null) {
                handler.removeCallbacks(task);
                task = null;
            }
        }

        /**
         * Change domain to next available one.
         * 
         * @return New switchDomain information to use.
         */
        Domain switchDomain() {
            Domain old = domains[index];
            // The domain left starts from zero again if the cycle comes back to it.
            old.resetCount();
            // Wraps around, e.g. with 3 domains index 2 becomes 0; scheduleRestore() then does
            // nothing because the main domain is in use.
            index = (++index) % domains.length;

            Domain domain = domains[index];
            restoreAt = System.currentTimeMillis() + EXTEND_INTERVAL_MS;
            recordStore.replace(old.domain, domain.domain, restoreAt);
            scheduleRestore(EXTEND_INTERVAL_MS);

            log("[DomainRecovery] domain changed '%s' -> '%s'\n", old.domain, domain.domain);

            return domain;
        }

        /** Domain over there restore time should check once. */
        boolean shouldRestore() {
            // Only for cycles without a check API: once the restore time has passed, the first
            // caller resets to the main domain and gets true. Cycles with a check API are restored
            // by RestoreCheckTask instead.
            if (restoreAt < System.currentTimeMillis() && TextUtils.isEmpty(checkApi)) {
                reset();
                return true;
            }

            return false;
        }

        /** Current available domain. */
        Domain current() {
            return domains[index];
        }

        /** Get Domain per it position in cycle. */
        Domain get(int i) {
            return domains[i];
        }

        /** Check whether to restore the main domain after {@code delay}. */
        void scheduleRestore(long delay) {
            // Without a check API, or while on the main domain, nothing is scheduled.
            if (TextUtils.isEmpty(checkApi)) {
                return;
            }

            // Using main domain, not check.
            if (index == 0) {
                return;
            }

            log("[DomainCycle] restore domain automatically after %d, checkApi: %s, usingY: %d\n",
                    delay, checkApi, index);

            // Any pending task is replaced, so at most one restore check waits on the handler.
            if (task != null) {
                handler.removeCallbacks(task);
            }

            task = new RestoreCheckTask(this);
            handler.postDelayed(task, delay);
        }

        /** Restore after periodically checking. */
        void scheduleCheck(long delay) {
            if (TextUtils.isEmpty(checkApi)) {
                return;
            }

            // Using main domain, not check.
            if (index == 0) {
                return;
            }

            log("[DomainCycle java] restore domain automatically after %d(s), checkApi: %s, usingY: %d\n",
                    delay, checkApi, index);

            // Runs on its own single-thread executor, not on the handler.
            task = new Runnable() {
                private void extendDomain() {
                    // Return to use the main domain after 1h by default.
                    String oldDomain = current().domain;
                    restoreAt = System.currentTimeMillis() + EXTEND_INTERVAL_MS;
                    log("[DomainCycle java] extend domain %s to %s\n", oldDomain, restoreAt);
                    recordStore.save(oldDomain, restoreAt);
                    scheduleCheck(EXTEND_INTERVAL_MS);
                }

                @Override
                public void run() {
                    String oldDomain = current().domain;

                    log("[DomainCycle java] check primary domain use %s\n", checkApi);
                    try {
                        URLConnection connection = new URL(checkApi).openConnection();
                        connection.setRequestProperty("accept", "*/*");
                        connection.setRequestProperty("connection", "Keep-Alive");
                        connection.setRequestProperty("user-agent",
                                "Mozilla/9.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
                        connection.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded");
                        connection.connect();
                        InputStream is = connection.getInputStream();
                        // The buffer size comes from available(); a zero-length buffer makes read
                        // return 0, so when nothing is reported available the handy domain is
                        // kept.
                        byte[] buffer = new byte[is.available()];

                        if (!checked) {
                            // Extend domain once, then check it.
                            checked = true;
                            extendDomain();
                        } else if (is.read(buffer) == 0) { // Nothing read, keep the handy domain.
                            extendDomain();
                        } else { // The check api answered, go back to the main domain.
                            reset();
                            recordStore.remove(oldDomain);
                            log("[DomainCycle java] restored '%s'->'%s' after check", oldDomain,
                                    current().domain);
                        }
                    } catch (Exception e) {
                        // After an exception nothing is rescheduled, so this chain of checks ends.
                        e.printStackTrace();
                    }
                }
            };

            Executors.newSingleThreadScheduledExecutor().schedule(task, delay, TimeUnit.MILLISECONDS);
        }

        @Override
        public String toString() {
            return "DomainCycle{" + "domains=" + Arrays.toString(domains) + ", usingIndex="
                    + index + ", restoreAt=" + restoreAt + '}';
        }

        /** Restore after one time checking. */
        class RestoreCheckTask implements Runnable {
            /**
             * The cycle whose backup domain is being checked.
             */
            final DomainCycle cycle;

            RestoreCheckTask(DomainCycle cycle) {
                this.cycle = cycle;
            }

            @Override
            public void run() {
                // Captured before the request so the log names the domain that was in use.
                final String oldDomain = cycle.current().domain;

                log("[DomainCycle] check primary domain use %s\n", cycle.checkApi);

                NetRequest.create().url(cycle.checkApi)
                        .flag(false)
                        .execute(new RestoreCheckCallback(this, oldDomain));
            }

            /**
             * Saving the record means a restart resumes on this backup domain until the new
             * restore time.
             */
            final void extendDomain() {
                String oldDomain = cycle.current().domain;

                // Return to use the main domain after 1h by default.
                cycle.restoreAt = System.currentTimeMillis() + EXTEND_INTERVAL_MS;
                recordStore.save(oldDomain, cycle.restoreAt);
                log("[DomainCycle] extend domain %s to %s\n", oldDomain, cycle.restoreAt);

                // Use the one of handy domains, check it per one hour later.
                cycle.scheduleRestore(EXTEND_INTERVAL_MS);
            }

            class RestoreCheckCallback implements ResultCallback<NetResponse> {
                final RestoreCheckTask task;
                final String domainName;

                RestoreCheckCallback(RestoreCheckTask task, String domainName) {
                    this.task = task;
                    this.domainName = domainName;
                }

                @Override
                public void onResult(AlResult<NetResponse> result) {
                    // A successful answer from the check API returns the cycle to the main domain;
                    // any failure keeps the backup for another hour.
                    if (result.success()) {
                        task.cycle.reset();
                        recordStore.remove(domainName);
                        log("[DomainCycle] restored '%s'->'%s' after check", domainName,
                                task.cycle.current().domain);
                    } else {
                        task.extendDomain();
                    }
                }
            }
        }
    }

    /** The record of a specify domain. */
    static class Domain {
        /**
         * Default domain break threshold. Marked broken if broken count reaches the threshold.
         */
        private static final int BREAK_THRESHOLD = 3;

        final String domain;
        final int bkThreshold;
        /**
         * Counts reports since the last resetCount(); isBroken() stays true from the threshold on
         * until then.
         */
        int bkCount;

        Domain(String domain) {
            this.domain = domain;
            this.bkThreshold = BREAK_THRESHOLD;
            this.bkCount = 0;
        }

        void reportBroken() {
            System.out.printf("Domain broken: %s, %d\n", domain, ++bkCount);
        }

        boolean isBroken() {
            return bkCount >= bkThreshold;
        }

        void resetCount() {
            bkCount = 0;
        }

        @Override
        public String toString() {
            return "[" + domain + '\'' + ", bkThreshold=" + bkThreshold + ", bkCount="
                    + bkCount + ']';
        }
    }

    public interface DomainListener {
        /**
         * A call back when domain changed. It helps to backfill purposeful domain usage.
         *
         * @param oldDomain The old broken domain.
         * @param newDomain The new domain to replace the old.
         */
        void onDomainChanged(String oldDomain, String newDomain);
    }
}
