/*
 * Breaks one parent token into nested sub-tokens and keeps them in groups: a group starts with the
 * first token added or with any token whose posInc is above zero, and later posInc 0 tokens join
 * the last group. fillListInternal runs a scanner from cfg over the parent's range; PreparedTokens
 * clips each candidate to that range and classifies it as start, middle, end or out of range, and
 * the configured appender decides what is added. Cached totals (token count, largest group, last
 * group) are recomputed by updateChanges whenever hasChanges is set, and that pass also normalizes
 * groups by inserting a token that spans their bounds. When the count exceeds limits derived from
 * cfg, a chain of rules shortens groups, truncates the parent token or clears the list, and
 * records the outcome in fillResult; goInDeep recurses into one token with a child list and merges
 * its tokens back.
 */
package com.e1c.lucene.analysis.tokenizers;

import com.e1c.base.Flags;
import com.e1c.meta.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Список (набор групп) вложенных слов в токене, но не больше maxNestedTokensInGroup на группу
 */
public class NestedTokensList implements Iterable<FoundToken> {

    /** Содержит ссылку на оригинал строки */
    public final FoundToken parentToken;

    /**
     * Supplies the query-mode switch, the list, scanner and appender factories, and the limits
     * maxNestedTokensInGroup and maxLengthToSplit that drive all overflow checks.
     */
    public final NestedTokensConfig cfg;

    /** Список вложенных токенов */
    protected final List<Group> groups;

    /** Общее количество токенов во всех группах */
    protected int tokenCount = 0;

    /** Последняя группа */
    protected Group last = null;

    /** Номер группы, в которой больше всего элементов */
    protected int iMaxGroup = -1;

    /** Есть изменения в наборе токенов и нужно пересчитать некоторые данные */
    protected boolean hasChanges = true;

    /** Нужно ли добавить в список исходный токен. Например коммерция-офис - здесь с дефисом, то нужно. А без дефиса "офис" - то не нужно */
    public boolean addParentToken = false;

    /** Результат заполнения данного списка */
    public FillResult fillResult = FillResult.None;

    /** Уровень вложенности (глубина рекурсии) */
    protected int deep = 0;

    /**
     * Both arguments must be non-null; the list starts empty with hasChanges set, so the first
     * read of a cached total triggers updateChanges.
     */
    public NestedTokensList(FoundToken parentToken, NestedTokensConfig cfg) {
        this.cfg = Objects.requireNonNull(cfg);
        this.parentToken = Objects.requireNonNull(parentToken);
        this.groups = new ArrayList<>();
    }

    /**
     * Query mode yields only advancing group heads; otherwise every token of every group is
     * yielded in group order, with an empty iterator when there are no groups.
     */
    @Override
    public Iterator<FoundToken> iterator() {
        if (cfg.forQuery) {
            return forQueryIterator();
        }
        if (groups.size() == 0) {
            return Collections.emptyIterator();
        }
        return allTokensIterator();
    }

    /**
     * Needs at least one group, because the first group's iterator is taken eagerly; callers reach
     * it only after checking that groups is not empty.
     */
    protected Iterator<FoundToken> allTokensIterator() {
        return new Iterator<FoundToken>() {
            private int iGroup = 0;
            // The group iterator is advanced lazily in hasNext, so next must be called only after
            // hasNext returned true.
            private Iterator<FoundToken> group = groups.get(0).tokens.iterator();

            @Override
            public boolean hasNext() {
                if (group.hasNext())
                    return true;
                // Skips groups that have become empty, for example after pruning, so hasNext stays
                // correct when an empty group sits between non-empty ones.
                while (++iGroup < groups.size()) {
                    group = groups.get(iGroup).tokens.iterator();
                    if (group.hasNext())
                        return true;
                }
                return false;
            }

            @Override
            public FoundToken next() {
                return group.next();
            }
        };
    }

    /**
     * Returns at most one token per group: the group's first token, and only when its posInc is
     * above zero and it ends after the previously returned token, so tokens that advance no
     * further are dropped.
     */
    protected Iterator<FoundToken> forQueryIterator() {
        return new Iterator<FoundToken>() {
            // Shadows the outer groups field, which is why the outer list has to be named through
            // NestedTokensList.this.
            private Iterator<Group> groups = NestedTokensList.this.groups.iterator();
            private FoundToken prev = null;
            // Declaration order matters: cur is computed in its initializer by nextToken, which
            // reads the groups iterator and prev, so both must be initialized above it.
            private FoundToken cur = nextToken();

            @Override
            public boolean hasNext() {
                return cur != null;
            }

            @Override
            public FoundToken next() {
                FoundToken ret = cur;
                prev = cur;
                cur = nextToken();
                return ret;
            }

            // Pulls groups until one qualifies and returns null when none remain, which is what
            // hasNext tests.
            public FoundToken nextToken() {
                while (groups.hasNext()) {
                    Group gr = groups.next();
                    if (gr.size() > 0) {
                        FoundToken t = gr.first();
                        // A group whose head has posInc 0 never started a new position and is
                        // skipped.
                        if (t.posInc > 0) {
                            if (prev == null) {
                                return t;
                            } else {
                                // Example: after returning a head covering offsets [0,5), a head
                                // covering [2,5) is skipped while one covering [2,8) is returned.
                                if (prev.end < t.end) {
                                    return t;
                                }
                            }
                        }
                    }

                }
                return null;
            }
        };
    }

    /**
     * Добавить в группу вложенные в этом слове токены
     * @param nestedToken слово извне, которое уже попало в группу данного списка
     */
    public void goInDeep(FoundToken nestedToken) {
        // The child list works on the sub-sequence token, whose offsets are tested against 0 and
        // its own end below, and its results are moved back into the outer text by relocate with
        // the nested token's start.
        FoundToken parentToken = nestedToken.subSequence();
        nestedToken.length();
        NestedTokensList subList = cfg.listFactory.createList(parentToken, cfg);
        // The child records its recursion depth, one level below this list.
        subList.deep = this.deep + 1;
        // Only the internal fill runs here, so the child list gets no overflow pruning and its
        // fillResult is not set.
        subList.fillListInternal();
        if (subList.isEmpty()) // пустое слово и т.п.
            return;
        ArrayList<FoundToken> filtered = new ArrayList<>(subList.tokenCount());
        // Iteration follows the child's iterator, so in query mode only its advancing group heads
        // come back.
        for (FoundToken subToken : subList) {
            if (subToken.start == 0 && subToken.end == parentToken.end) // пропустить само вложенное слово
                continue;
            // Maps each sub-token back into the outer text, using the nested token's text and
            // start offset.
            subToken = subToken.relocate(nestedToken.text, nestedToken.start);
            filtered.add(subToken);
        }
        // Several child groups mean the nested word itself splits into separate words, and their
        // first word may take the nested token's place.
        if (subList.groups.size() > 1) {
            // много групп - слова с дефисом, комбинированные и т.п.
            if (groups.size() == 0 || filtered.size() == 0) { // пустая группа внешн. или внутр. списка
                addAll(filtered);
            } else {
                // If the nested token is still the last token added, the first sub-word replaces
                // it inside that group and every later sub-word goes through add, starting a new
                // group when its posInc is above zero.
                FoundToken lastToken = last.last();
                // перед этим токеном что-то добавили в last
                if (lastToken != nestedToken) {
                    addAll(filtered);
                } else {
                    // распределить дефисные и прочие слова
                    // первое слово вернется в составной токен
                    last.replaceLast(filtered.get(0));
                    for (int s = filtered.size(), i = 1; i < s; i++) {
                        FoundToken wordToken = filtered.get(i);
                        add(wordToken);
                    }
                }
            }
        } else {
            // единственная группа (больше вложенности нет)
            addAll(filtered);
        }
    }

    /**
     * Заполнить список вложенных слов
     */
    public void fillList() {
        // The internal fill already recalculated the caches and addParentToken and notified the
        // appender; the overflow handling below repeats the first two after pruning.
        fillListInternal();
        // Ok is recorded before the overflow rules, which overwrite it whenever they shorten or
        // clear the list.
        fillResult = FillResult.Ok;
        if (!hasOverflow())
            return; // переполнения нет
        // Prunes or clears the groups, then updateChanges and initAddParentToken bring the cached
        // totals and the parent-token decision in line with what survived.
        tooManyNestedTokens();
        updateChanges();
        initAddParentToken();
    }

    protected void fillListInternal() {
        INestedTokensAppender appender = cfg.tokensAppender;
        // The scanner is bounded by the parent's text range, and PreparedTokens clips each token
        // it produces to that range.
        ITokenScanner scanner = cfg.scannerFactory.createTokenScanner(parentToken.text, parentToken.start, parentToken.end);
        PreparedTokens tokens = new PreparedTokens(scanner, appender, this);
        // Position codes from PreparedTokens: -1 starts at the parent start, 0 lies in the middle,
        // 1 reaches the parent end, 2 is empty or out of range and ends the scan.
        int firstPos = tokens.next();
        FoundToken curToken = tokens.token;
        if (firstPos == 2) { // нет никаких подстрок в parentToken
            endFillingList(appender);
            return;
        }
        // A first token that covers the whole parent word adds nothing nested, so the list is
        // closed with no groups.
        if (curToken.start == parentToken.start && curToken.end >= parentToken.end) { // это сразу же слово целиком
            endFillingList(appender);
            return;
        }
        // The appender may refuse to start a list for this first token; the list is then closed as
        // it is.
        if (!appender.startFillingList(this, curToken)) {
            endFillingList(appender);
            return;
        }
        // A first token ending at the parent's end is the only one possible, so it is added as the
        // end token.
        if (firstPos == 1) { // единственный вложенный токен доходит до конца слова
            appender.addEndToken(this, curToken);
            endFillingList(appender);
            return;
        }
        // Each add call receives the following token as a lookahead, or null when there is none,
        // so the scanner is always read one token ahead.
        int nextPos = tokens.next();
        FoundToken nextToken = tokens.token;
        // Only one token was found inside the parent, so it is added as a start or middle token
        // without a lookahead.
        if (nextPos == 2) { // выход за пределы parentToken - единственный токен!
            if (firstPos == -1) {
                appender.addStartToken(this, curToken, null);
            } else {
                appender.addMiddleToken(this, curToken, null);
            }
            endFillingList(appender);
            return;
        }
        if (nextPos == 1) { // второй токен доходит до конца слова
            if (firstPos == -1) {
                appender.addStartToken(this, curToken, nextToken);
            } else {
                appender.addMiddleToken(this, curToken, nextToken);
            }
            appender.addEndToken(this, nextToken);
            endFillingList(appender);
            return;
        }
        // Three or more tokens: the first goes in as a start or middle token, then tokens are
        // shifted one step so that cur is added while next serves as its lookahead.
        if (firstPos == -1) {
            appender.addStartToken(this, curToken, nextToken);
        } else {
            appender.addMiddleToken(this, curToken, nextToken);
        }
        curToken = nextToken;
        nextPos = tokens.next();
        nextToken = tokens.token;
        // Loops while the lookahead is a start or middle token, codes -1 or 0; it stops at the
        // first end token or out-of-range result.
        while (nextPos < 1) { // токены в середине слова
            appender.addMiddleToken(this, curToken, nextToken);
            curToken = nextToken;
            nextPos = tokens.next();
            nextToken = tokens.token;
        }
        // The final middle token gets the end token as lookahead, and the end token is then added
        // on its own.
        if (nextPos == 1) { // токен доходит до конца слова
            appender.addMiddleToken(this, curToken, nextToken);
            appender.addEndToken(this, nextToken);
        } else { // nextPos == 2
            appender.addMiddleToken(this, curToken, null);
        }
        endFillingList(appender);
    }

    /**
     * Decides whether the parent word is emitted besides the nested tokens and fixes the first
     * token's posInc to fit.
     */
    protected void initAddParentToken() {
        if (groups.size() == 0) {
            addParentToken = true;
        } else if (groups.size() == 1) {
            // With one group, a head with the parent's exact bounds already stands for the parent,
            // so it takes position 1; otherwise it gets posInc 0 to share the parent's position.
            FoundToken t = groups.get(0).first();
            if (parentToken.sameBounds(t)) {
                addParentToken = false;
                t.posInc = 1;
            } else {
                addParentToken = true;
                t.posInc = 0;
            }
        } else {
            // With several groups the parent is not added and the first token must open a new
            // position.
            addParentToken = false;
            firstToken().posInc = 1;
        }
    }

    /**
     * Shared exit of every fill path: caches and addParentToken are settled before the appender
     * sees the finished list.
     */
    protected void endFillingList(INestedTokensAppender appender) {
        updateChanges();
        initAddParentToken();
        appender.endFillingList(this);
    }

    /** Уровень вложенности (глубина рекурсии) */
    public final int deep() {
        return deep;
    }

    public final Group lastGroup() {
        return last;
    }

    /**
     * Recomputes tokenCount, iMaxGroup and last from the groups, normalizing groups on the way;
     * hasChanges is cleared only at the end because normalize sets it again.
     */
    public void updateChanges() {
        this.iMaxGroup = -1;
        this.tokenCount = 0;
        int maxCount = -1;
        int nGroups = groups.size();
        if (nGroups == 0) {
            this.last = null;
            return;
        }
        // A single group is normalized only when formed, meaning its head has posInc above zero,
        // while in the loop below every group that qualifies is normalized.
        if (nGroups == 1) {
            Group gr = groups.get(0);
            if (gr.isFormed())
                if (canBeNormalized(gr))
                    gr.normalize();
            this.iMaxGroup = 0;
            this.tokenCount += gr.size();
            hasChanges = false;
            this.last = gr;
            return;
        }
        // Normalization inserts a spanning token before the size is read, so tokenCount includes
        // it; it runs once per group because afterwards both bounds are the same token.
        for (int i = 0; i < nGroups; i++) {
            Group gr = groups.get(i);
            if (canBeNormalized(gr))
                gr.normalize();
            int grSize = gr.size();
            this.tokenCount += grSize;
            if (grSize > maxCount) {
                iMaxGroup = i;
                maxCount = grSize;
            }
        }
        // Ties for the largest group keep the earliest index, since only a strictly larger size
        // replaces iMaxGroup.
        this.last = groups.get(groups.size() - 1);
        hasChanges = false;
    }

    /**
     * Rules out a group with a single bound token and a two-token group whose tokens are shifted
     * by exactly one character at both ends with non-letter-or-digit characters at both outer
     * edges.
     */
    protected boolean canBeNormalized(Group gr) {
        if (gr.rightBound == gr.leftBound)
            return false;
        // Example: tokens at [0,4) and [1,5) give start and end differences of 1, and the group
        // stays unnormalized only when the left token's first char and the right token's last char
        // are both non-letter-or-digit.
        if (gr.size() == 2) {
            int r = gr.rightBound.start - gr.leftBound.start;
            if (r == 1) {
                r = gr.rightBound.end - gr.leftBound.end;
                if (r == 1) {
                    boolean leftSymbol = !Character.isLetterOrDigit(gr.leftBound.firstChar());
                    boolean rightSymbol = !Character.isLetterOrDigit(gr.rightBound.endChar());
                    return !leftSymbol || !rightSymbol;
                }
            }
        }
        return true;
    }

    public final boolean hasChanges() {
        return hasChanges;
    }

    public final boolean isEmpty() {
        return groups.isEmpty();
    }

    /**
     * Relies on last being current; it is kept by add and by updateChanges.
     */
    public final boolean hasSingleToken() {
        return groups.size() == 1 && last.size() == 1;
    }

    /** @return Кол-во слов в списке слов */
    public final int groupCount() {
        return groups.size();
    }

    /** @return Кол-во слов с учетом вложенных во всех группах */
    public final int tokenCount() {
        // Reading the total refreshes the caches first, which may normalize groups and so raise
        // the count.
        if (hasChanges)
            updateChanges();
        return tokenCount;
    }

    /** @return Последнее слово в списке. */
    public final FoundToken lastToken() {
        // The list must not be empty, because last is null when there are no groups.
        return last.last();
    }

    public final FoundToken firstToken() {
        return groups.get(0).first();
    }

    /**
     * Resets only the groups and the dirty flag; last and the other caches are refreshed by the
     * next updateChanges.
     */
    public void clear() {
        groups.clear();
        hasChanges = true;
    }

    public final NestedTokensList addAll(Iterable<FoundToken> tokens) {
        for (FoundToken t : tokens) {
            add(t);
        }
        return this;
    }

    /**
     * A token with posInc above zero, or the first token of an empty list, opens a new group; a
     * posInc 0 token joins the last group.
     */
    public final NestedTokensList add(FoundToken token) {
        if (groups.size() == 0 || token.posInc > 0) {
            last = new Group(token);
            groups.add(last);
            return this;
        } else {
            last.add(token);
            return this;
        }
    }

    public final boolean hasSingleGroup() {
        return groups.size() == 1;
    }

    /**
     * Вычислить макс. кол-во слов во всех группах
     */
    public int maxTotalTokenCount() {
        // Computes the total token budget: a single group gets maxNestedTokensInGroup, and more
        // groups get a budget that grows more slowly per group, capped by the parent length.
        if (hasChanges)
            updateChanges();
        // Нельзя делать константу, чтобы для коротких строк не было лишних вложений (c-o-m-m-e-r-c-e)
        int nGroups = groups.size();
        // With one group the budget equals the per-group limit, so the total check agrees with the
        // largest-group check in hasOverflow.
        if (nGroups == 1)
            return cfg.maxNestedTokensInGroup;
        // A group cap of half the parent length, raised to at least the per-group limit; it keeps
        // short words with many separators from multiplying tokens.
        int maxGroups = parentToken.length() / 2;
        if (maxGroups < cfg.maxNestedTokensInGroup)
            maxGroups = cfg.maxNestedTokensInGroup;
        // Example: cap 10 with 12 groups exceeds it by 2, within the tolerance of 4, so the cap
        // becomes 12.
        if (nGroups > maxGroups) {
            if (nGroups - maxGroups <= 4) {
                // Допуск: если лишних групп немного, разрешить их все
                maxGroups = nGroups;
            }
        }
        // Example with a per-group limit of 8 and 3 groups: 8 + (3 - 1) * 4 = 16, returned as
        // min(cap, 16).
        if (nGroups <= cfg.maxNestedTokensInGroup) {
            int n = calcMaxTokensForGroups(nGroups, 1, cfg.maxNestedTokensInGroup, 2);
            return Math.min(maxGroups, n);
        }
        // Example with limit 8 and 12 groups: the first tier gives 8 + 7 * 4 = 36, the second 36 +
        // (12 - 8) * 2 = 44, then min(cap, 44).
        if (nGroups <= cfg.maxNestedTokensInGroup * 2) {
            int n = calcMaxTokensForGroups(cfg.maxNestedTokensInGroup, 1, cfg.maxNestedTokensInGroup, 2);
            n = calcMaxTokensForGroups(nGroups, cfg.maxNestedTokensInGroup, n, 4);
            return Math.min(maxGroups, n);
        }
        // Beyond twice the limit the cap is not applied: with limit 8 and 20 groups, 36 + 8 * 2 =
        // 52, plus min(20 - 16, 8) = 4, gives 56.
        int n = calcMaxTokensForGroups(cfg.maxNestedTokensInGroup, 1, cfg.maxNestedTokensInGroup, 2);
        n = calcMaxTokensForGroups(cfg.maxNestedTokensInGroup * 2, cfg.maxNestedTokensInGroup, n, 4);
        n += Math.min(nGroups - cfg.maxNestedTokensInGroup * 2, cfg.maxNestedTokensInGroup);
        return n;
    }

    /**
     * Adds nGroups - nSkip groups at maxNestedTokensInGroup / divider tokens each to the budget of
     * the skipped groups; integer division makes the per-group share 0 when the limit is below the
     * divider.
     */
    protected int calcMaxTokensForGroups(int nGroups, int nSkip, int nSkipValue, int divider) {
        return nSkipValue + (nGroups - nSkip) * (cfg.maxNestedTokensInGroup / divider);
    }

    /**
     * Проверить наличие переполнения по количеству вложенных токенов
     */
    public final boolean hasOverflow() {
        // An empty list never overflows; the check also keeps groups.get(iMaxGroup) from being
        // reached with iMaxGroup at -1.
        if (isEmpty()) {
            return false;
        }
        if (this.hasChanges) {
            updateChanges();
        }
        Group maxGroup = groups.get(iMaxGroup);
        if (maxGroup.size() > cfg.maxNestedTokensInGroup)
            return true;
        // Overflow is either one group over the per-group limit or the total over the budget from
        // maxTotalTokenCount.
        return tokenCount() > maxTotalTokenCount() ;
    }

    /**
     * Удалить из списка токены с короткими словами
     * @param tokens в каждой группе
     * @param maxSize макс. кол-во токенов в группе
     */
    protected ArrayList<FoundToken> removeShortTokens(ArrayList<FoundToken> tokens, int maxSize) {
        // removeMinCount is how many tokens exceed maxSize; zero or less returns the same list
        // untouched.
        int removeMinCount = tokens.size() - maxSize;
        if (removeMinCount <= 0)
            return tokens;
        // Reached only when maxSize is zero or less; the group then keeps just its posInc > 0
        // tokens.
        if (removeMinCount >= tokens.size()) {
            ArrayList<FoundToken> result = new ArrayList<>();
            for (FoundToken t : tokens) {
                if (t.posInc > 0) {
                    result.add(t);
                }
            }
            return result;
        }
        // Ascending length order after a stable sort on a shallow copy, so marks land on the
        // shared token objects while the original order survives for rebuilding.
        ArrayList<FoundToken> copy = getSortedByLengthCopy(tokens);
        // Only posInc 0 tokens are marked, so a group head is never removed, and the result can
        // stay larger than maxSize.
        for (int i = 0; i < removeMinCount; i++) {
            FoundToken t = copy.get(i);
            if (t.posInc == 0)
                t.type |= 8; // пометить как удаленный
        }
        // Example: lengths head 10, 3, 5, 3, 7 with maxSize 3: two tokens of length 3 are marked,
        // lastLen is 3, the next token has length 5 and stops the scan, leaving head, 5 and 7.
        if (removeMinCount < copy.size()) {
            // Если следующий или предыдущие токены с такой же длиной, то удалить их все
            // (чтобы не зависеть от сортировки в такой ситуации)
            int lastLen = copy.get(removeMinCount - 1).length();
            for (int s = tokens.size(), i = removeMinCount; i < s; i++) {
                FoundToken t = copy.get(i);
                if (t.length() == lastLen) {
                    if (t.posInc == 0)
                        t.type |= 8;
                } else {
                    break;
                }
            }
        }
        // Собрать список без удаленных
        copy.clear();
        // The result is rebuilt from the original list in its own order, keeping tokens for which
        // hasFlag(8) is false.
        addNotRemovedTokens(copy, tokens);
        return copy;
    }

    /**
     * Applies the pruning rules in order and stops at the first one that acts; every rule sets
     * fillResult and either clears the list or shortens it.
     */
    protected void tooManyNestedTokens() {
        int totalTokenCount = tokenCount();
        int maxTotalTokenCount = maxTotalTokenCount();
        if (tooManyNestedTokens_onRule1(totalTokenCount, maxTotalTokenCount)) {
            return;
        }
        // Overall statistics across all groups, plus one entry per group; with one group the array
        // reuses the overall object.
        TokenStatistics stat = collectTokenStatistics(allTokensIterator());
        // The array length is what rule 3 uses to tell a single group from several.
        TokenStatistics[] stats = hasSingleGroup() ? new TokenStatistics[]{stat} : collectTokenStatistics();

        if (tooManyNestedTokens_onRule2(stat, stats, maxTotalTokenCount)) {
            return;
        }

        if (tooManyNestedTokens_onRule3(stat, stats, maxTotalTokenCount)) {
            return;
        }

        if (tooManyNestedTokens_onRule4(stat, stats, maxTotalTokenCount)) {
            return;
        }

        // Нет ни одного разделителя и токенов слишком много
        if (stat.separatorCount == 0 && hasSingleGroup() && totalTokenCount > maxTotalTokenCount + maxTotalTokenCount/2) {
            // Without separators a single group may exceed the budget by up to half before it is
            // cleared; for example a budget of 8 clears above 12 tokens.
            fillResult = FillResult.NoSeparators;
            clear();
            return;
        }
        // Слишком длинное слово - не разбивать
        if (parentToken.length() > 256) {
            // Parent tokens longer than 256 characters are not split at all.
            fillResult = FillResult.ParentTokenIsTooLong;
            clear();
            return;
        }
        // Separator-free text with several groups keeps half the budget; otherwise groups are cut
        // proportionally to the full budget.
        if (stat.separatorCount == 0 && groups.size() > 1) {
            // Без разделителей оставить вдвое меньше токенов
            removeShortTokens(stat, totalTokenCount, maxTotalTokenCount / 2);
        } else {
            removeShortTokens(stat, totalTokenCount, maxTotalTokenCount);
        }

    }

    protected boolean tooManyNestedTokens_onRule1(int totalTokenCount, int maxTotalTokenCount) {
        // Токенов больше чем втрое от допустимого
        if (totalTokenCount > maxTotalTokenCount * 3) {
            // More than three times the budget clears the list; a single-group or separator-free
            // parent is also cut back to a prefix, with wider limits for numeric text.
            fillResult = FillResult.TooManyTokens;
            if (hasSingleGroup() || parentTokenIsSolid()) {
                if (isAllDigits()) {
                    truncateParentToken(64, 256);
                } else {
                    truncateParentToken(16, 64);
                }
            }
            clear();
            return true;
        }
        return false;
    }

    protected boolean tooManyNestedTokens_onRule2(TokenStatistics stat, TokenStatistics[] stats, int maxTotalTokenCount) {
        // Applies only to several groups whose average length, parent length divided by group
        // count, is under 4; for example 15 characters in 5 groups average 3.
        if (hasSingleGroup()) {
            return false;
        }
        int grLen = parentToken.length() / groups.size();
        if (grLen >= 4) {
            return false;
        }
        fillResult = FillResult.TooManyShortSteps;
        // When the group count fits the budget, each group is collapsed to one spanning token; the
        // list is cleared when no group had more than one token to collapse.
        if (groups.size() <= maxTotalTokenCount) {
            boolean reduced = false;
            for (Group g : groups) {
                if (g.reduce())
                    reduced = true;
            }
            if (reduced) {
                fillResult = (FillResult) fillResult.or(FillResult.ListIsShortened);
                hasChanges = true;
                return true;
            }
        }
        clear();
        return true;
    }

    protected boolean tooManyNestedTokens_onRule3(TokenStatistics stat, TokenStatistics[] stats, int maxTotalTokenCount) {
        // Если кол-во шагов на 1 или 2 символа не меньше 2/3 от кол-ва токенов
        int manyShortSteps = stat.oneStepCount + stat.twoStepCount - stat.totalTokenCount * 2/3;
        // Computes (total * 2) / 3 in integer arithmetic; with a single group, one- and
        // two-character start steps reaching that share clear the list, after cutting a parent
        // longer than 64 characters.
        if (manyShortSteps >= 0 && stats.length == 1) {
            fillResult = FillResult.TooManyShortSteps;
            // Обрезать длинное слово
            if (parentToken.length() > 64) {
                truncateParentToken(8, 64);
            }
            clear();
            return true;
        } else if (stats.length > 1) {
            // With several groups, each group of more than two tokens whose short steps reach two
            // thirds is collapsed, and the rule stops once any group was collapsed.
            int nReduce = 0;
            for (int i = 0; i < stats.length; i++) {
                TokenStatistics s = stats[i];
                if (s.totalTokenCount > 2) {
                    if (s.oneStepCount + s.twoStepCount >= s.totalTokenCount * 2 / 3) {
                        groups.get(i).reduce();
                        nReduce++;
                    }
                }
            }
            if (nReduce > 0) {
                fillResult = (FillResult) FillResult.TooManyShortSteps.or(FillResult.ListIsShortened);
                return true;
            }
        }
        // Tokens sharing a start and differing in end by at most 2 characters, when more than half
        // of all tokens, clear the list.
        int lengthDiffCount = stat.oneStepLengthDiffCount + stat.twoStepLengthDiffCount;
        if (lengthDiffCount > stat.totalTokenCount / 2) {
            fillResult = FillResult.TooManyShortSteps;
            clear();
            return true;
        }
        // One-step start shifts plus one-step length changes over half of all tokens also clear
        // the list.
        int shortDiffCount = stat.oneStepLengthDiffCount + stat.oneStepCount;
        if (shortDiffCount > stat.totalTokenCount / 2) {
            fillResult = FillResult.TooManyShortSteps;
            clear();
            return true;
        }
        return false;
    }

    protected boolean tooManyNestedTokens_onRule4(TokenStatistics stat, TokenStatistics[] stats, int maxTotalTokenCount) {
        // Если кол-во суффиксов больше половины длины parentToken
        int maxNumSuffixes = parentToken.length() / 2;
        // Suffix tokens, counted against half the parent length, clear the list when there are too
        // many.
        if (stat.suffixCount > maxNumSuffixes) {
            fillResult = FillResult.TooManyLongSuffixes;
            clear();
            return true;
        }
        return false;
    }

    protected boolean tooManyNestedTokens_onRule5(TokenStatistics stat, TokenStatistics[] stats, int maxTotalTokenCount) {
        return false;
    }

    protected boolean tooManyNestedTokens_onRule6(TokenStatistics stat, TokenStatistics[] stats, int maxTotalTokenCount) {
        return false;
    }

    /**
     * Digits and separator characters both count, so a number with dashes or dots is still treated
     * as all digits.
     */
    protected boolean isAllDigits() {
        CharSequence text = parentToken.text;
        for (int i = parentToken.start; i < parentToken.end; i++) {
            char ch = text.charAt(i);
            if (Character.isDigit(ch) || isSeparator(ch))
                continue;
            return false;
        }
        return true;
    }

    /**
     * Moves parentToken.end back so that the parent keeps only a prefix whose length is chosen
     * from the starts of existing tokens.
     */
    protected void truncateParentToken(int minTruncatedLen, int maxTruncatedLen) {
        // Parents of 8 characters or fewer are never cut.
        if (parentToken.length() <= 8)
            // НЕ обрезать короткие слова
            return;
        // The target prefix length is maxLengthToSplit / 16 clamped to [minTruncatedLen,
        // maxTruncatedLen]; example: 512 / 16 = 32 within [16, 64].
        int maxLen = cfg.maxLengthToSplit / 16;
        if (maxLen < minTruncatedLen) {
            maxLen = minTruncatedLen;
        }
        if (maxLen > maxTruncatedLen) {
            maxLen = maxTruncatedLen;
        }
        // Не больше половины длины слова (но не меньше minTruncatedLen)
        int half = parentToken.length() / 2;
        // Capped at half the parent length, but never below the minimum; example: parent length 40
        // gives half 20, so 32 becomes 20.
        if (maxLen > half) {
            maxLen = Math.max(half, minTruncatedLen);
        }
        int maxNestedLen = 0;
        for (Group gr : groups) {
            for (FoundToken t : gr.tokens) {
                // Each token start gives a candidate cut point as its offset from the parent
                // start; the largest one inside [minTruncatedLen, maxLen] wins, so the cut falls
                // where a nested token begins.
                int len = t.start - parentToken.start;
                if (len >= minTruncatedLen && len <= maxLen) {
                    if (len > maxNestedLen) {
                        maxNestedLen = len;
                    }
                }
            }
        }
        // Without such a start the prefix takes maxLen, for example 20 in the case above.
        if (maxNestedLen == 0)
            maxNestedLen = maxLen;
        // The parent token itself is changed in place; the groups are cleared by the caller right
        // after.
        parentToken.end = parentToken.start + maxNestedLen;
        fillResult = (FillResult) fillResult.or(FillResult.ParentTokenTruncated);
    }

    /**
     * Gives each group a share of the budget proportional to its size and drops groups that end up
     * empty.
     */
    protected void removeShortTokens(TokenStatistics stat, int currentTokenCount, int maxTokenCount) {
        int prevGroupCount = groups.size();
        Iterator<Group> iter = groups.iterator();
        while (iter.hasNext()) {
            Group gr = iter.next();
            int prevGroupSize = gr.size();
            // Example: a group of 6 tokens with 30 in total and a budget of 10 keeps 6 * 10 / 30 =
            // 2; a share of 0 is raised to 1 inside the group.
            int maxGroupSize = prevGroupSize * maxTokenCount / currentTokenCount;
            gr.removeShortTokens(maxGroupSize);
            if (gr.isEmpty()) {
                iter.remove();
            }
        }
        hasChanges = true;
        fillResult = FillResult.ListIsShortened;
        // When one group stays and every counted token was a suffix, its last token is stretched
        // to the parent's end so that the word stays covered to its end.
        if (prevGroupCount == 1 && groups.size() == 1) {
            if (stat.suffixCount != currentTokenCount) {
                return;
            }

            Group lastGroup = groups.get(0);
            if (!lastGroup.isEmpty()) {
                FoundToken t = lastGroup.last();
                if (t.end < parentToken.end) {
                    t.end = parentToken.end;
                }
            }
        }
    }

    /**
     * Solid means no character of the parent range counts as a separator.
     */
    protected boolean parentTokenIsSolid() {
        return !hasSeparators(parentToken.text, parentToken.start, parentToken.end);
    }

    /**
     * Any character that is not a letter or digit is a separator.
     */
    protected boolean isSeparator(char c) {
        return c == '-' || c == '.' || c == '_'|| c == ','|| c == '@'|| c == '+'
                || !Character.isLetterOrDigit(c);
    }

    /**
     * Advances start itself and returns at the first separator found in [start, end).
     */
    protected boolean hasSeparators(CharSequence text, int start, int end) {
        while (start < end) {
            char c = text.charAt(start++);
            if (isSeparator(c))
                return true;
        }
        return false;
    }

    /**
     * One statistics object per group, in group order, so index i matches groups.get(i) in rule 3.
     */
    protected TokenStatistics[] collectTokenStatistics() {
        TokenStatistics[] stats = new TokenStatistics[groups.size()];
        for (int s = groups.size(), i = 0; i < s; i++) {
            stats[i] = collectTokenStatistics(groups.get(i).iterator());
        }
        return stats;
    }

    /**
     * Walks tokens pairwise in iteration order, counting lengths, suffixes, separators between
     * tokens and how far each start or end moved from the previous token.
     */
    protected TokenStatistics collectTokenStatistics(Iterator<FoundToken> tokens) {
        TokenStatistics stat = new TokenStatistics();
        if (!tokens.hasNext()) {
            return stat;
        }
        FoundToken prev = tokens.next();
        stat.totalLen += prev.length();
        stat.totalTokenCount++;
        // The first token counts as a suffix when it ends exactly at the parent's end.
        if (prev.end == parentToken.end)
            stat.suffixCount++;
        while (tokens.hasNext()) {
            FoundToken cur = tokens.next();
            stat.totalLen += cur.length();
            stat.totalTokenCount++;
            // Between tokens that do not overlap, the checked range includes the last char of the
            // previous token and the first char of the current one.
            if (prev.end <= cur.start) {
                if (hasSeparators(parentToken.text, prev.end - 1, cur.start + 1))
                    stat.separatorCount++;
            }
            // When the previous token ends at the parent's end it is tallied as a suffix, and a
            // separator between its start and the current start also counts.
            if (prev.end == parentToken.end) {
                stat.suffixCount++;
                if (hasSeparators(parentToken.text, prev.start, cur.start)) {
                    stat.separatorCount++;
                }
            }
            // Example: starts equal with ends 5 and 7 count as a two-step length difference;
            // starts 3 and 4 count as a one-step shift whatever the ends.
            int delta = cur.start - prev.start;
            if (delta == 0) {  // одинаковое начало, разница только в длине
                int lenDelta = Math.abs(cur.end - prev.end);
                if (lenDelta == 1 || lenDelta == 0) {
                    ++stat.oneStepLengthDiffCount;
                } else if (lenDelta == 2) {
                    ++stat.twoStepLengthDiffCount;
                }
            } else if (delta == 1 || delta == -1) {
                ++stat.oneStepCount;
            } else if (delta == 2 || delta == -2) {
                ++stat.twoStepCount;
            }
            prev = cur;
        }
        return stat;
    }

    /**
     * Keeps the order of from and adds only tokens for which hasFlag(8) is false.
     */
    protected static void addNotRemovedTokens(List<FoundToken> to, List<FoundToken> from) {
        for (FoundToken t : from) {
            if (!t.hasFlag(8)) // не помечен как удаленный
                to.add(t);
        }
    }

    /**
     * A shallow copy: tokens are shared with the input, so any mark set on the copy is visible
     * through the original list.
     */
    protected static ArrayList<FoundToken> getSortedByLengthCopy(ArrayList<FoundToken> tokens) {
        ArrayList<FoundToken> copy = (ArrayList<FoundToken>) tokens.clone();
        // List.sort is stable, so tokens of equal length keep their original relative order.
        copy.sort((o1, o2) -> {
            int l1 = o1.length();
            int l2 = o2.length();
            return l1 > l2 ? 1 : ( l1 < l2 ? -1 : 0);
        });
        return copy;
    }

    /**
     * Wraps the scanner and appender so that the fill loop sees only tokens the appender accepted,
     * each clipped and tagged with a position code.
     */
    protected static class PreparedTokens {
        protected final ITokenScanner scanner;
        protected final INestedTokensAppender appender;
        protected final NestedTokensList list;
        protected final int parentStart, parentEnd;
        public FoundToken token = null;

        public PreparedTokens(ITokenScanner scanner, INestedTokensAppender appender, NestedTokensList list) {
            this.scanner = scanner;
            this.appender = appender;
            this.list = list;
            this.parentStart = list.parentToken.start;
            this.parentEnd = list.parentToken.end;
        }

        /**
         * Skips tokens rejected by appender.prepareToken but stops at once on code 2 without
         * asking the appender; the last token read is left in token.
         */
        public int next() {
            int curPos;
            do {
                token = scanner.nextToken();
                // adjustToken may move the token's start or end in place before the appender sees
                // it.
                curPos = adjustToken(token);
                if (curPos == 2) // за пределами - дальше токены не нужны
                    return curPos;
            } while (!appender.prepareToken(token, list));
            return curPos;
        }

        /**
         * return -1 if token starts at the parentToken start
         * return 0 if token is in the middle
         * return 1 if token reaches the parentToken end
         * return 2 if token is empty or out of range
         */
        public final int adjustToken(FoundToken nestedPart) {
            // An empty token or one starting at or beyond the parent's end stops the scan.
            if (nestedPart.length() == 0 || nestedPart.start >= parentEnd)
                return 2; // вышли за границы
            // A token that begins before the parent's start is clipped to start there and counts
            // as a start token.
            if (nestedPart.end < parentEnd) {
                if (nestedPart.start < parentStart) {
                    nestedPart.start = parentStart;
                    return -1;
                } else if (nestedPart.start == parentStart) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                // A token that reaches or passes the parent's end is clipped to that end and
                // counts as an end token.
                if (nestedPart.end > parentEnd) {
                    nestedPart.end = parentEnd;
                }
                return 1;
            }
        }

    }


    /**
     * Группа связанных слов
     */
    public class Group implements Iterable<FoundToken> {

        /** Токены группы; первый - основной (posInc > 0), остальные с posInc = 0 */
        protected ArrayList<FoundToken> tokens = new ArrayList<>();

        /**
         * The token with the smallest start seen in this group, used with rightBound to decide
         * normalization and collapsing.
         */
        @NotNull
        protected FoundToken leftBound;
        /**
         * The token with the largest end seen in this group; both bounds are the same object when
         * one token spans the whole group.
         */
        @NotNull
        protected FoundToken rightBound;

        /**
         * Creating a group marks the outer list's caches as stale.
         */
        public Group(FoundToken first) {
            leftBound = first;
            rightBound = first;
            tokens.add(first);
            hasChanges = true;
        }

        public final FoundToken first() {
            return tokens.get(0);
        }

        public final FoundToken last() {
            return tokens.get(tokens.size() - 1);
        }

        /** Расширить границы группы; если posInc = 0, добавить token в конец, иначе поместить token в нулевую позицию */
        public Group add(FoundToken token) {
            // Bounds move only on strictly smaller starts or larger ends, so on ties the earlier
            // token stays the bound.
            if (token.start < leftBound.start)
                leftBound = token;
            if (token.end > rightBound.end)
                rightBound = token;
            if (token.posInc == 0)
                tokens.add(token);
            else {
                // A new head demotes the previous head to posInc 0, so at most one head in the
                // group keeps a posInc above zero after this call.
                tokens.get(0).posInc = 0;
                tokens.add(0, token);
            }
            hasChanges = true;
            return this;
        }

        public final int size() {
            return tokens.size();
        }

        /**
         * Used by goInDeep to swap a nested token for the first word found inside it.
         */
        public void replaceLast(FoundToken token) {
            // A lone token is replaced outright: both bounds become the new token and it inherits
            // the old posInc.
            if (tokens.size() == 1) {
                leftBound = token;
                rightBound = token;
                token.posInc = tokens.get(0).posInc;
                tokens.set(0, token);
            } else {
                // Несколько токенов - пересчитать границы
                FoundToken last = last();
                // In a multi-token group the replacement cannot be the head, so its posInc is
                // forced to 0.
                token.posInc = 0;
                tokens.set(tokens.size() - 1, token);
                // Bounds are recomputed only when the replaced token was one of them.
                if (last == leftBound || last == rightBound) {
                    updateBounds();
                }
            }
        }

        /**
         * Null bounds are possible only for an empty group; otherwise the scan starts from the
         * head, which wins ties against the others.
         */
        protected void updateBounds() {
            if (tokens.size() == 0) {
                leftBound = null;
                rightBound = null;
            } else {
                leftBound = tokens.get(0);
                rightBound = leftBound;
                for (int i = tokens.size() - 1; i > 0; i--) {
                    FoundToken token = tokens.get(i);
                    if (token.start < leftBound.start)
                        leftBound = token;
                    if (token.end > rightBound.end)
                        rightBound = token;
                }
            }
        }

        /**
         * Returns true whenever the group had more than one token; it then keeps only leftBound,
         * stretched to the old right bound.
         */
        public boolean reduce() {
            if (tokens.size() <= 1)
                return false;
            tokens.clear();
            tokens.add(leftBound);
            if (leftBound == rightBound) {
                return true;
            }
            // Changes the leftBound token itself, so any other holder of that object sees the new
            // end.
            leftBound.end = rightBound.end;
            rightBound = leftBound;
            hasChanges = true;
            return true;
        }

        /**
         * Inserts a clone of the head spanning [leftBound.start, rightBound.end) at index 0; the
         * old head drops to posInc 0 and the clone keeps its posInc.
         */
        public boolean normalize() {
            if (leftBound == rightBound)
                return false;
            FoundToken first = tokens.get(0);
            // After this both bounds point to the clone, so a second call returns false and adds
            // nothing.
            FoundToken token = first.clone();
            token.start = leftBound.start;
            token.end = rightBound.end;
            leftBound = token;
            rightBound = token;
            first.posInc = 0;
            tokens.add(0, token);
            hasChanges = true;
            return true;
        }

        /**
         * Удалить из группы токены с короткими словами
         * @param maxSize макс. кол-во оставшихся токенов в группе
         */
        public void removeShortTokens(int maxSize) {
            // At least one token is always kept, so an integer share of 0 from the proportional
            // cut does not empty the group by itself.
            if (maxSize < 1)
                maxSize = 1;
            hasChanges = true;
            // The outer list method returns either the same list or a new filtered one, so the
            // bounds are recalculated afterwards.
            tokens = NestedTokensList.this.removeShortTokens(tokens, maxSize);
            updateBounds();
        }

        @Override
        public final Iterator<FoundToken> iterator() {
            return tokens.iterator();
        }

        @Override
        public String toString() {
            if (tokens.isEmpty())
                return "{ empty }";
            FoundToken t = tokens.get(0);
            return "{" + t.posInc + ", " + t + "}";
        }

        /**
         * The group must not be empty; a group started by a posInc 0 token is not formed.
         */
        public boolean isFormed() {
            return tokens.get(0).posInc > 0;
        }

        public boolean isEmpty() {
            return tokens.isEmpty();
        }
    }

    /**
     * Counters for one pass over a token sequence; all start at zero and are filled by
     * collectTokenStatistics.
     */
    protected static class TokenStatistics {
        public int oneStepCount, twoStepCount;
        public int oneStepLengthDiffCount, twoStepLengthDiffCount;
        public int totalLen, totalTokenCount, separatorCount, suffixCount;

        public TokenStatistics() {
            oneStepCount = 0;
            twoStepCount = 0;
            oneStepLengthDiffCount = 0;
            twoStepLengthDiffCount = 0;
            totalLen = 0;
            totalTokenCount = 0;
            separatorCount = 0;
            suffixCount = 0;
        }

        /**
         * Adds each counter of from to this one and returns this so calls can be chained.
         */
        public TokenStatistics addStatistics(TokenStatistics from) {
            oneStepCount += from.oneStepCount;
            twoStepCount += from.twoStepCount;
            oneStepLengthDiffCount += from.oneStepLengthDiffCount;
            twoStepLengthDiffCount += from.twoStepLengthDiffCount;
            totalLen += from.totalLen;
            totalTokenCount += from.totalTokenCount;
            separatorCount += from.separatorCount;
            suffixCount += from.suffixCount;
            return this;
        }
    }

    /** Результат заполнения списка вложенных токенов */
    public static final class FillResult extends Flags<FillResult> {

        /** Пусто: список слов не заполнен */
        public static final FillResult None = new FillResult(0);

        /** Ok: список сформирован */
        public static final FillResult Ok = new FillResult(1);

        /** Список слов очищен */
        public static final FillResult ListIsCleared = new FillResult(2);

        /** Список слов сокращен */
        public static final FillResult ListIsShortened = new FillResult(4);

        /** Исходное слово пропускается */
        public static final FillResult SkipParentToken = new FillResult(8);

        /** В списке слишком много вложенных слов (список очищен) */
        public static final FillResult TooManyTokens = new FillResult(18);

        /** В списке слишком много коротких шагов (на 1-2 символа) */
        public static final FillResult TooManyShortSteps = new FillResult(34);

        /** Слишком много суффиксов (список очищен) */
        public static final FillResult TooManyLongSuffixes = new FillResult(66);

        /** Слово не содержит разделителей и токенов слишком много (список очищен) */
        public static final FillResult NoSeparators = new FillResult(130);

        /** Оригинальное слово слишком длинное (список очищен) */
        public static final FillResult ParentTokenIsTooLong = new FillResult(258);

        /** Исходное слово обрезано */
        public static final FillResult ParentTokenTruncated = new FillResult(512);

        /**
         * Several composite values (18, 34, 66, 130 and 258) contain bit 2, the value of
         * ListIsCleared, next to their own bit; Ok and the others are single bits.
         */
        public FillResult(int flags) {
            super(flags);
        }
    }

}
