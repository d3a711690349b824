/*
 * Stores synonym groups in a trie of nested concurrent maps, where each level is keyed by one
 * stemmed term. The joinSynonyms and mergeSynonyms methods turn each raw word or phrase into a
 * term list through the term reader. They then write the group at the end of every non-minor
 * member's path, either combining it with the groups already there or replacing them. Lookups walk
 * the same maps from a start index and return the group of the deepest node reached, subject to a
 * minimum key length. Nodes are immutable and are swapped in with compute, so each tree change is
 * atomic per map entry. The getNormalizedKey methods stem text with the same term reader and
 * field, keeping only terms with a positive step, as group building does.
 */
package com.e1c.lucene.query;

import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.collection.ILineList;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act2;
import com.e1c.base.funcs.Consumer;
import com.e1c.base.funcs.Function;
import com.e1c.core.collection.En;
import com.e1c.core.collection.LineList;
import com.e1c.core.text.CountWhile;
import com.e1c.fts.api.dictionaries.FtsWhoseDictionary;
import com.e1c.fts.api.dictionaries.IWordSynonymsReader;
import com.e1c.fts.api.dictionaries.IWordSynonymsWriter;
import com.e1c.fts.api.dictionaries.Synonym;
import com.e1c.fts.api.dictionaries.SynonymGroup;
import com.e1c.fts.api.dictionaries.SynonymGroupByKeyPart;
import com.e1c.fts.api.dictionaries.SynonymPhrase;
import com.e1c.fts.api.dictionaries.SynonymWord;
import com.e1c.fts.api.text.AdjustedTerm;
import com.e1c.fts.api.text.ITermReader;
import com.e1c.meta.Nullable;
import com.e1c.meta.ReturnNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Словарь синонимов, хранящий группы синонимов в дереве ключей
 * из морфологически разрешенных терминов.
 */
public class WordSynonymsMap implements IWordSynonymsWriter {
  /**
   * Root level: maps a path's first term to its node; checkpoint-type nodes hold the next level in
   * their own child maps.
   */
  protected Map<String, AbstractNode> tree = new ConcurrentHashMap<>();
  protected final ITermReader termReader;
  protected final String fieldName;
  /**
   * Owner tag reported by whoseDict(); starts as Unknown and changes only through
   * whoseDict(FtsWhoseDictionary).
   */
  protected volatile FtsWhoseDictionary whose = FtsWhoseDictionary.Unknown;
  
  public WordSynonymsMap(ITermReader termReader) {
    // The field name passed to every term-reader call defaults to "content".
    this(termReader, "content");
  }
  
  public WordSynonymsMap(ITermReader termReader, String fieldName) {
    this.termReader = Objects.requireNonNull(termReader);
    this.fieldName = Objects.requireNonNull(fieldName);
  }
  
  /** Морфологически разрешить слова, сливает в 1 поле. */
  @Override
  @ReturnNull
  public <T> String[] getNormalizedKey(Collection<T> phrase, final Function<T, String> getTerm) {
    final StringBuilder sb = new StringBuilder(128);
    for(T item : phrase) {
      try {
        // Items are joined with a trailing space, so terms "a" and "b" become "a b " and are
        // stemmed as one text; checked exceptions from getTerm are rethrown unchecked.
        sb.append(getTerm.apply(item)).append(" ");
      } catch (Exception  e) {
        throw UncheckedError.wrapError(e);
      }
    }
    return convertToStemmedTerms(sb.toString());
  }
  
  /** Морфологически разрешить слова. */
  @Override
  public String[] getNormalizedKey(final String terms) {
    return convertToStemmedTerms(terms);
  }
  
  /** Вернет строку словосочетания как есть, без морфологии. */
  @Override
  public <T> String[] getKey(Collection<T> phrase, final Function<T, String> getTerm) {
    // One raw string per element in iteration order, with no morphology applied; the array is
    // sized from phrase.size() up front.
    final String[] terms = new String[phrase.size()];
    int index = 0;
    for(T p : phrase) {
      try {
        terms[index++] = getTerm.apply(p);
      } catch (Exception  e) {
        throw UncheckedError.wrapError(e);
      }
    } // for
    return terms;
  }
  
  @Override
  public SynonymGroup findSynonyms(String key) {
    // Single-term lookup at the root level only; a pure Checkpoint node yields null because it
    // carries no group.
    final AbstractNode n = tree.get(key);
    return n == null ? null : n.getGroup();
  }
  
  /**
   * Поиск группы синонимов для неразрывного фрагмента терминов.
   *
   * @param key неразрывная последовательностью терминов
   *
   * @see #findSynonyms(String[], int)
   */
  @Override
  public SynonymGroup findSynonyms(String[] key) {
    // With minKeyLen equal to the key length, a shorter matched prefix is rejected.
    return findSynonyms(key, key.length);
  }
  
  /**
   * Поиск группы синонимов для неразрывной последовательности терминов,
   * начиная с первого термина.
   *
   * @param key неразрывная последовательностью терминов
   * @param minKeyLen минимальное кол-во терминов из этой последовательности,
   * которое может образовать {@linkplain SynonymGroup ключ}
   *
   * @see #findSynonyms(String[])
   *
   * @exception NullPointerException key == null
   */
  @Override
  public SynonymGroup findSynonyms(String[] key, final int minKeyLen) {
    // A one-term key goes straight to the root map; it cannot satisfy a minimum length above one.
    if (key.length == 1) {
      if (minKeyLen > 1)
        return null;
      return findSynonyms(key[0]);
    } else {
      return findSynonyms(key, 0, minKeyLen);
    }
  }
  
  @Override
  public SynonymGroupByKeyPart findSynonymsByKeyPart(String[] key,
                                                       int iStart, final int minKeyLen) {
    // The last start tried leaves exactly minKeyLen terms, e.g. key length 5 and minKeyLen 2 give
    // starts up to 3; the first start with a hit wins.
    final int end = key.length - minKeyLen;
    for (int start = iStart; start <= end; start++) {
      final SynonymGroup gr = findSynonyms(key, start, minKeyLen);
      if (gr == null) continue;
      else return new SynonymGroupByKeyPart(gr, key, start, start + gr.getFoundSynonym().size());
    } // for
    return null; // key not found
  }
  
  @Override
  public SynonymGroup findSynonyms(String[] key, int start, final int minKeyLen) {
    
    // Fewer than minKeyLen terms remain after start, so no key can be formed.
    if (start + minKeyLen > key.length)
      return null; // key less than minKeyLen
    
    AbstractNode prev = null;
    Map<String/*Key path*/, AbstractNode> cur = tree;
    // Starts at 1 and grows by one for each checkpoint passed, so a leaf met at depth d is checked
    // with d.
    int curPathLen = 1;
    for (int i = start; i < key.length; i++) {
      final String part = key[i];
      final AbstractNode n = cur.get(part);
      // The first term absent from the current level stops the walk; the result then comes from
      // the last checkpoint passed.
      if (n == null) break;
      else switch (n.getType()) {
        case AbstractNode.Checkpoint:
        case AbstractNode.CheckpointLeaf:
        case AbstractNode.CheckpointMultiLeaf:
          cur = n.getChildren();
          prev = n; // last exist node
          curPathLen++;
          break;
        case AbstractNode.Leaf:
        case AbstractNode.MultiLeaf:
          if (curPathLen < minKeyLen) return null;
          // Leaf types have no children, so the walk ends here even if key terms remain.
          return n.getGroup();
      }
    }
    
    // Not even the first term matched.
    if (prev == null) return null;
    else {
      if (curPathLen < minKeyLen) return null;
      // The key ran out or stopped matching below a checkpoint; a pure Checkpoint returns null
      // here.
      return prev.getGroup();
    }
  }
  
  /**
   * Добавляет группу синонимов в дерево, присоединяя ее к уже имеющимся группам.
   *
   * @return группы, к которым присоединена группа <code>group</code>.
   */
  public Set<SynonymGroup> joinSynonyms(Iterable<String> group) {
    // Empty strings and members that yield no kept terms are dropped before any key is built.
    final List<List<String>> adjustedGroup = makeAdjustedGroup(En.fromIter(group));
    return joinSynonymsInternal(adjustedGroup);
  }
  
  /**
   * Добавляет группу синонимов, полученных функцией <code>synonym</code>
   * из элементов <code>group</code>, присоединяя ее к уже имеющимся группам.
   *
   * @return группы, к которым присоединена группа <code>group</code>.
   */
  public <T> Set<SynonymGroup> joinSynonyms(final Iterable<T> group,
                                            final Function<T, String> synonym) {
    // Each element is mapped to its raw synonym text lazily while the enumeration is consumed.
    final Enumeration<String> synonyms = En.map(En.fromIter(group), synonym);
    final List<List<String>> adjustedGroup = makeAdjustedGroup(synonyms);
    return joinSynonymsInternal(adjustedGroup);
  }

  /** @see #joinSynonyms(Iterable) */
  public Set<SynonymGroup> joinSynonyms(final String... group) {
    return joinSynonyms(Arrays.asList(group));
  }

  /**
   * Заменяет группой синонимов <code>group</code> группы, лежащие по ее ключам,
   * после чего заменяет их объединением с этими группами.
   *
   * @return группы, замененные группой <code>group</code>.
   */
  public Set<SynonymGroup> mergeSynonyms(final Iterable<String> group) {
    final List<List<String>> adjustedGroup = makeAdjustedGroup(En.fromIter(group));
    return mergeSynonymsInternal(adjustedGroup);
  }
  
  /** Обходит каждую группу один раз. */
  @Override
  public void forEachGroup(final Consumer<SynonymGroup> f) {

    // Nodes of different paths hold the same groups, so groups are deduplicated by their
    // equals/hashCode and each is passed to f once.
    final Set<SynonymGroup> registered = new HashSet<>();
    forEachKey(new ArrayList<>(), tree, (k, v) -> {
      // For multi-group nodes this sees the stored groups, not their merged union.
      for (SynonymGroup gr : v)
        if (registered.add(gr)) try {
          f.accept(gr);
        } catch (Exception e) {
          throw UncheckedError.wrapError(e);
        }
    });
  }
  
  /** Обходит все узлы с группами. */
  @Override
  public void forEachKey(final Act2<List<String>, SynonymGroup[]> f) {
    forEachKey(new ArrayList<>(), tree, f);
  }
  
  /**
   * Depth-first walk that pushes a term before visiting a node and pops it after the node's
   * children. The list handed to f is a read-only view of this shared path, so it changes after f
   * returns; copy it to keep it. ConcurrentHashMap.forEach is weakly consistent under concurrent
   * changes.
   */
  protected void forEachKey(final List<String> path,
                            Map<String, AbstractNode> tree,
                            final Act2<List<String>, SynonymGroup[]> f) {
    tree.forEach((k, v) -> {

      path.add(k);
      SynonymGroup[] groups = v.getGroups();
      // Pure checkpoints have no groups and are not reported, but their children are still walked.
      if (groups != null)
        try {
          f.accept(Collections.unmodifiableList(path), groups);
        } catch (Exception e) {
          throw UncheckedError.wrapError(e);
        }
      Map<String, AbstractNode> subTree = v.getChildren();
      if (subTree != null)
        forEachKey(path, subTree, f);
      path.remove(path.size() - 1);
    });
  }
  
  public boolean isComposition() { return false; }
  
  /**
   * A plain map is its own sole component.
   */
  public IWordSynonymsReader[] getComposition() {
    return new IWordSynonymsReader[]{ this };
  }

//------------------------------------------------------------------------------

  @Override
  public FtsWhoseDictionary whoseDict() { return whose; }
  
  /**
   * Replaces the owner tag and returns the previous one.
   */
  public FtsWhoseDictionary whoseDict(FtsWhoseDictionary whose) {
    final FtsWhoseDictionary prev = this.whose;
    this.whose = whose; return prev;
  }
  
  /**
   * Reads the whole text lazily, keeps the adjusted form of each term with a positive step, and
   * closes the enumeration through try-with-resources. Text with no kept terms yields an empty
   * array.
   */
  protected String[] convertToStemmedTerms(String phrase) {
    List<String> result = new ArrayList<>(4);
    try (CloseableEnumeration<AdjustedTerm> en
        = termReader.getLazyTerms(phrase, 0, phrase.length(), fieldName)) {
      while (en.hasMoreElements()) {
        AdjustedTerm next = en.nextElement();
        if (next.step > 0) result.add(next.adjusted);
      } // while
    } // try
    return result.isEmpty() ? new String[0] : result.toArray(new String[result.size()]);
  }
  
  protected Set<SynonymGroup> joinSynonymsInternal(List<List<String>> adjustedGroup) {
    // Nothing is written for a group whose members all vanished during stemming.
    if (adjustedGroup.isEmpty()) return Collections.emptySet();
    // keys[i] lines up with adjustedGroup.get(i), because both are built by iterating the same
    // list in order.
    String[][] keys = makeKeys(adjustedGroup);
    SynonymGroup groupToJoin = makeSynonymGroup(adjustedGroup);
    final Set<SynonymGroup> joinedTo = new HashSet<>();
    for (int i = 0; i < keys.length; i++) {
      // Minor members stay in the group but get no path, so looking up their terms does not reach
      // this group.
      if (adjustedGroup.get(i) instanceof MinorSynonym) continue;
      // Each path stores the group marked with that path's own member as the found synonym.
      SynonymGroup group = groupToJoin.setFoundIndex(i); // mark found synonym
      joinNextGroup(keys[i], group, joinedTo);
    }
    return joinedTo;
  }
  
  /**
   * Two passes. The first writes the new group at each non-minor path and collects the groups it
   * displaces. If none were displaced, the new group already sits at all its paths and an empty
   * set is returned. Otherwise the union of the new members and all displaced members is rebuilt
   * and written at every path of the union, including minor ones, because the second loop has no
   * minor check.
   */
  protected Set<SynonymGroup> mergeSynonymsInternal(List<List<String>> adjustedGroup) {
    if (adjustedGroup.isEmpty()) return Collections.emptySet();
    String[][] keys = makeKeys(adjustedGroup);
    SynonymGroup resultGroup = makeSynonymGroup(adjustedGroup);

    Set<SynonymGroup> replacedGroups = new HashSet<>();
    for (int i = 0; i < keys.length; i++) {
      if (adjustedGroup.get(i) instanceof MinorSynonym) continue;
      SynonymGroup nextGroup = resultGroup.setFoundIndex(i);
      replaceGroups(keys[i], nextGroup, replacedGroups);
    }
    if (replacedGroups.isEmpty()) return Collections.emptySet();

    List<List<String>> mergedGroup = mergeGroups(adjustedGroup, replacedGroups);
    keys = makeKeys(mergedGroup);
    resultGroup = makeSynonymGroup(mergedGroup);
    Set<SynonymGroup> prevGroups = new HashSet<>();
    for (int i = 0; i < keys.length; i++) {
      SynonymGroup nextGroup = resultGroup.setFoundIndex(i);
      replaceGroups(keys[i], nextGroup, prevGroups);
    }
    // The result is the set displaced in the first pass.
    return replacedGroups.isEmpty() ? Collections.emptySet() : replacedGroups;
  }
  
  protected List<List<String>> mergeGroups(List<List<String>> newGroup, Set<SynonymGroup> prevGroups) {
    // A HashSet removes member term lists that are equal element by element, so a member present
    // in both the new and an old group appears once. The result follows hash order, not input
    // order.
    Collection<List<String>> mergedGroup = new HashSet<>(newGroup);
    for (SynonymGroup group : prevGroups) {
      for (Synonym synonym : group) mergedGroup.add(LineList.copy(synonym));
    }
    List<List<String>> result = new ArrayList<>(mergedGroup);
    return result;
  }
  
  protected void joinNextGroup(String[] path, SynonymGroup nextGroup,
                               final Set<SynonymGroup> joinedTo) {
    // Each term except the last is turned into a checkpoint, creating nodes and child maps as
    // needed; only the final node receives the group.
    Map<String, AbstractNode> cur = tree;
    for (int i = 0; i < path.length; i++) {
      final boolean notLast = (i + 1) < path.length;
      
      AbstractNode node = cur.compute(path[i], (k, v) -> {
        // Intermediate nodes keep their existing groups and gain a child map if they lacked one.
        if (notLast) return convertToCheckpoint(v); // convert in checkpoint if need goto children
        else if (v == null) return new Leaf(nextGroup); // new
        else switch (v.getType()) {
          case AbstractNode.Leaf: {
            SynonymGroup[] groups = joinGroups(v.getGroup(), nextGroup, joinedTo);
            if (groups.length == 1)
              v = new Leaf(groups[0]);
            else v = new MultiLeaf(groups);
          } break;
          case AbstractNode.MultiLeaf: {
            SynonymGroup[] groups = v.getGroups();
            groups = joinGroups(groups, nextGroup, joinedTo);
            if (groups.length == 1)
              v = new Leaf(groups[0]);
            else v = new MultiLeaf(groups);
          } break;
          case AbstractNode.Checkpoint: {
            // A pure checkpoint had no group, so nothing is recorded as joined.
            v = new CheckpointLeaf(v.getChildren(), nextGroup);
          } break;
          case AbstractNode.CheckpointLeaf: {
            SynonymGroup[] groups = joinGroups(v.getGroup(), nextGroup, joinedTo);
            if (groups.length == 1)
              v = new CheckpointLeaf(v.getChildren(), groups[0]);
            else v = new CheckpointMultiLeaf(v.getChildren(), groups);
          } break;
          case AbstractNode.CheckpointMultiLeaf: {
            SynonymGroup[] groups = v.getGroups();
            groups = joinGroups(groups, nextGroup, joinedTo);
            if (groups.length == 1)
              v = new CheckpointLeaf(v.getChildren(), groups[0]);
            else v = new CheckpointMultiLeaf(v.getChildren(), groups);
          } break;
        }
        return v;
      });
      
      // Only the final node may have null children, and the loop ends right after it.
      cur = node.getChildren(); // may be null
    }
  }
  
  /**
   * The same walk as joinNextGroup, but the final node's groups are recorded in replacedGroups and
   * dropped. The node's children are kept, and a multi-group node collapses to a single group.
   */
  protected void replaceGroups(String[] path, SynonymGroup nextGroup,
                                 final Set<SynonymGroup> replacedGroups) {
    Map<String, AbstractNode> cur = tree;
    for (int i = 0; i < path.length; i++) {
      final boolean notLast = (i + 1) < path.length;

      AbstractNode node = cur.compute(path[i], (k, v) -> {
        if (notLast) return convertToCheckpoint(v); // convert in checkpoint if need goto children
        else if (v == null) return new Leaf(nextGroup); // new
        else switch (v.getType()) {
          case AbstractNode.Leaf: {
            replacedGroups.add(v.getGroup());
            v = new Leaf(nextGroup);
          } break;
          case AbstractNode.MultiLeaf: {
            for (SynonymGroup gr : v.getGroups())
              replacedGroups.add(gr);
            v = new Leaf(nextGroup);
          } break;
          case AbstractNode.Checkpoint: {
            v = new CheckpointLeaf(v.getChildren(), nextGroup);
          } break;
          case AbstractNode.CheckpointLeaf: {
            replacedGroups.add(v.getGroup());
            v = new CheckpointLeaf(v.getChildren(), nextGroup);
          } break;
          case AbstractNode.CheckpointMultiLeaf: {
            for (SynonymGroup gr : v.getGroups())
              replacedGroups.add(gr);
            v = new CheckpointLeaf(v.getChildren(), nextGroup);
          } break;
        }
        return v;
      });

      cur = node.getChildren(); // may be null
    }
  }
  
  /**
   * Null becomes an empty Checkpoint, and leaf types gain a fresh empty child map while keeping
   * their groups. Checkpoint types are returned unchanged, so their existing children survive.
   */
  protected AbstractNode convertToCheckpoint(@Nullable AbstractNode cur) {
    if (cur == null) {
      cur = new Checkpoint(new ConcurrentHashMap<>());
    } else switch (cur.getType()) {
      case AbstractNode.Leaf:
        cur = new CheckpointLeaf(new ConcurrentHashMap<>(), cur.getGroup());
        break;
      case AbstractNode.MultiLeaf:
        cur = new CheckpointMultiLeaf(new ConcurrentHashMap<>(), cur.getGroups());
        break;
    }
    return cur;
  }
  
  /**
   * Combines next with a node's groups. If an existing group at least as large contains next, prev
   * is returned unchanged and nothing is recorded. Groups that next contains are dropped: the
   * first is replaced by next, later ones are skipped, and the rest keep their order. For example,
   * [A(2), B(5)] with next N(4) containing only A gives [N, B] and records B. With no containment,
   * next is prepended and all old groups are recorded.
   */
  protected SynonymGroup[] joinGroups(SynonymGroup[] prev, SynonymGroup next,
                                      final Set<SynonymGroup> joinedTo) {
    List<SynonymGroup> replacement = null;
    boolean replaced = false;
    for (int i = 0; i < prev.length; i++) {
      SynonymGroup gr = prev[i];
      if (gr.size() >= next.size()) {
        // A larger containing group found after a replacement began still abandons it and returns
        // prev.
        if (gr.contains(next)) // already contained
          return prev;
        else if (replaced) replacement.add(gr);
      } else if (next.contains(gr)) {
        if (replacement == null) {
          replaced = true;
          replacement = new ArrayList<>(prev.length);
          for (int j = 0; j < i; j++) replacement.add(prev[j]);
          replacement.add(next);
        }
      } else if (replaced) replacement.add(gr);
    } 
    if (replaced) {
      final SynonymGroup[] result = replacement.toArray(new SynonymGroup[replacement.size()]);
      for (SynonymGroup gr : result)
        if (gr != next) joinedTo.add(gr);
      return result;
    } else {
      for (SynonymGroup gr : prev)
        joinedTo.add(gr);
      SynonymGroup[] newArray = new SynonymGroup[prev.length + 1];
      System.arraycopy(prev, 0, newArray, 1 /* for next */, prev.length);
      // Putting next first makes its found synonym the one used when the node's merged group is
      // built.
      newArray[0] = next; return newArray;
    }
  }
  
  /**
   * Single-group form of the same rule: whichever group contains the other is kept alone with
   * nothing recorded; otherwise both are kept, prev first, and prev is recorded as joined.
   */
  protected SynonymGroup[] joinGroups(SynonymGroup prev, SynonymGroup next,
                                      final Set<SynonymGroup> joinedTo) {
    if (prev.size() >= next.size()) {
      if (prev.contains(next))
        return new SynonymGroup[]{ prev };
    } else if (next.contains(prev))
      return new SynonymGroup[]{ next };
    joinedTo.add(prev);
    return new SynonymGroup[]{ prev, next };
  }
  
  protected String[][] makeKeys(Collection<List<String>> adjustedGroup) {
    String[][] keys = new String[adjustedGroup.size()][];
    int i = 0;
    for (List<String> terms : adjustedGroup)
      keys[i++] = terms.toArray(new String[terms.size()]);
    return keys;
  }
  
  protected List<List<String>> makeAdjustedGroup(final Enumeration<String> group) {
    List<List<String>> adjustedList = new ArrayList<>();
    while (group.hasMoreElements()) {
      String wordOrPhrase = group.nextElement();
      // Skipping empty text also protects the charAt(0) call in newSynonymEmptyList.
      if (wordOrPhrase.isEmpty()) continue;
      ILineList<AdjustedTerm> terms = termReader.getTerms(wordOrPhrase, fieldName);
      List<String> synonym = newSynonymEmptyList(wordOrPhrase, terms.size());
      for (AdjustedTerm t : terms)
        if (t.step > 0) synonym.add(t.adjusted);

      // A member whose terms all have step 0 is omitted, so the group can end up with fewer
      // members than inputs, or none.
      if (!synonym.isEmpty()) adjustedList.add(synonym);
    }
    return adjustedList;
  } 
  
  /**
   * The list's runtime type carries the minor flag. A leading '-' marks a minor member, as does a
   * '-' right after leading whitespace, where i is the index after the run counted by
   * CountWhile.isSpace from index 1.
   */
  protected List<String> newSynonymEmptyList(String rawSynonym, int capacity) {
    final char first = rawSynonym.charAt(0);
    if (first == '-') return new MinorSynonym(capacity);
    else if (Character.isWhitespace(first)) {
      int i = CountWhile.isSpace(rawSynonym, 1) + 1;
      if (i < rawSynonym.length() && rawSynonym.charAt(i) == '-')
        return new MinorSynonym(capacity);
    }
    return new ArrayList<>(capacity);
  }

  protected SynonymGroup makeSynonymGroup(Collection<List<String>> adjustedGroup) {
    Synonym[] synonyms = new Synonym[adjustedGroup.size()];
    int index = 0;
    for (List<String> terms : adjustedGroup) {
      // A one-term member becomes a word and a longer one a phrase, keeping the member index equal
      // to its key index.
      if (terms.size() == 1)
        synonyms[index++] = new SynonymWord(terms.get(0));
      else synonyms[index++] = new SynonymPhrase(terms.toArray(new String[terms.size()]));
    }
    return new SynonymGroup(synonyms);
  }
  
  /**
   * Unions the groups' synonyms, dropping equal ones, and keeps the first group's found synonym by
   * locating it again in the set's order. It stays at index 0 if no element equals it. At least
   * one group is required, since groups[0] is read.
   */
  public static SynonymGroup mergeGroups(SynonymGroup... groups) {
    Synonym found = groups[0].getFoundSynonym();
    int count = 0;
    for (SynonymGroup gr : groups) count += gr.size();
    Set<Synonym> set = new HashSet<>(count);
    for (SynonymGroup gr : groups)
      for (Synonym s : gr)
        set.add(s);
    Synonym[] synonyms = set.toArray(new Synonym[set.size()]);
    
    int iFound = 0;
    for (int i = 0; i < synonyms.length; i++)
      if (synonyms[i].equals(found)) iFound = i;
    return new SynonymGroup(synonyms).setFoundIndex(iFound);
  }
  
  /** Synonym whose raw text starts with '-'. */
  protected static class MinorSynonym extends ArrayList<String> {
    /** Не рассматриваем как синоним для других вхождений */
    public MinorSynonym(int capacity) {
      // Only the type matters: join and the first merge pass test instanceof to skip writing this
      // member's path.
      super(capacity);
    }
  }
  
  /** Node of the key tree. */
  protected abstract static class AbstractNode {
    /**
     * Integer type codes drive the switches. Inside the subclasses the bare names Leaf, MultiLeaf
     * and so on resolve to these constants, not to the nested classes.
     */
    public static final int Leaf = 0;
    public static final int MultiLeaf = 1;
    public static final int Checkpoint = 2;
    public static final int CheckpointLeaf = 3;
    public static final int CheckpointMultiLeaf = 4;
    
    abstract int getType();
    
    /**
     * Null for Leaf and MultiLeaf; non-null for the three checkpoint types.
     */
    abstract Map<String/*Key path*/, AbstractNode> getChildren();
    
    /**
     * Null only for a pure Checkpoint; multi-group nodes return their merged union.
     */
    abstract SynonymGroup getGroup();
    
    abstract SynonymGroup[] getGroups();
  }
  
  protected final static class Leaf extends AbstractNode {
    private final SynonymGroup group;
    
    public Leaf(SynonymGroup group) {
      this.group = group;
    }

    @Override public int getType() { return Leaf; }

    /** Always null. */
    @Override public Map<String, AbstractNode> getChildren() { return null; }

    @Override public SynonymGroup getGroup() { return group; }

    /**
     * A new one-element array on each call.
     */
    @Override SynonymGroup[] getGroups() { return new SynonymGroup[]{ group }; }
  }
  
  protected final static class MultiLeaf extends AbstractNode {
    private final SynonymGroup[] groups;
    /**
     * Weakly held union of groups, rebuilt after collection; it stays valid because the groups
     * array is set once in the constructor.
     */
    private WeakReference<SynonymGroup> merged = new WeakReference<>(null);
    
    public MultiLeaf(SynonymGroup[] groups) {
      this.groups = groups;
    }
    
    @Override public int getType() { return MultiLeaf; }

    /** Always null. */
    @Override public Map<String, AbstractNode> getChildren() { return null; }

    /** Merged group, cached while referenced. */
    @Override public SynonymGroup getGroup() {
      // Locks the groups array so the cache check and rebuild happen under one lock; nodes built
      // from the same array share that lock.
      synchronized (groups) {
        SynonymGroup gr = merged.get();
        if (gr != null) return gr;
        SynonymGroup result = WordSynonymsMap.mergeGroups(groups);
        merged = new WeakReference<>(result); return result;
      }
    }

    /**
     * The node's own array is returned, so writes through it would change this node.
     */
    @Override SynonymGroup[] getGroups() { return groups; }
  }
  
  protected final static class Checkpoint extends AbstractNode {
    private final Map<String, AbstractNode> children;

    /** Не может сущестовать без {@linkplain #children}. */
    public Checkpoint(Map<String, AbstractNode> children) {
      // Callers in this class always pass a new ConcurrentHashMap or an existing node's child map.
      this.children = children;
    }

    @Override public int getType() { return Checkpoint; }

    /** Never null. */
    @Override public Map<String, AbstractNode> getChildren() { return children; }

    /**
     * No group, so lookups that stop here return null and forEachKey skips the node.
     */
    @Override public SynonymGroup getGroup() { return null; }

    @Override SynonymGroup[] getGroups() { return null; }
  }
  
  protected final static class CheckpointLeaf extends AbstractNode {
    private final Map<String, AbstractNode> children;
    private final SynonymGroup group;
    
    public CheckpointLeaf(Map<String, AbstractNode> children, SynonymGroup group) {
      this.children = children;
      this.group = group;
    }

    @Override public int getType() { return CheckpointLeaf; }

    /** Never null. */
    @Override public Map<String, AbstractNode> getChildren() { return children; }

    @Override public SynonymGroup getGroup() { return group; }

    /**
     * A new one-element array on each call, like Leaf.
     */
    @Override SynonymGroup[] getGroups() { return new SynonymGroup[]{ group }; }
  }
  
  protected final static class CheckpointMultiLeaf extends AbstractNode {
    private final Map<String, AbstractNode> children;
    private final SynonymGroup[] groups;
    /**
     * Same weak cache of the merged union as MultiLeaf, keeping the children alongside.
     */
    private WeakReference<SynonymGroup> merged = new WeakReference<>(null);
    
    public CheckpointMultiLeaf(Map<String, AbstractNode> children, SynonymGroup[] groups) {
      this.children = children;
      this.groups = groups;
    }

    @Override public int getType() { return CheckpointMultiLeaf; }

    /** Never null. */
    @Override public Map<String, AbstractNode> getChildren() { return children; }

    /** Merged group, cached while referenced. */
    @Override public SynonymGroup getGroup() {
      // Locking and rebuild follow MultiLeaf.getGroup; the found synonym comes from groups[0].
      synchronized (groups) {
        SynonymGroup gr = merged.get();
        if (gr != null) return gr;
        SynonymGroup result = WordSynonymsMap.mergeGroups(groups);
        merged = new WeakReference<>(result); return result;
      }
    }

    @Override SynonymGroup[] getGroups() { return groups; }
  }
  
}
