/*
 * Builds and queries a decision-tree classifier over rows that mix text and numeric features.
 * TrainDataSet holds parallel lists of feature rows and string labels. CartDecisionTree.fit starts
 * from a root node that holds every row and splits nodes breadth-first. For each node it scores
 * every allowed column with numberBranch or stringBranch and keeps the split with the lowest
 * weighted Gini impurity. Every node stores its majority label and a class-share array aligned
 * with labelArr, so predict can stop at any node and return a PredictResult. Optional depth,
 * queue-size and minimum-group limits cut growth, and main runs three demo datasets.
 */
package libsvm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class CART {

    /**
     * Decides per column how values are split and compared: String values are grouped by equality,
     * and Number values must be boxed Double and are split on a threshold.
     */
    public enum DataType {
        String,
        Number
    }

    public static class TrainDataSet {

        /**
         * One Object[] per row, index-aligned with labels; each element's runtime type must match
         * dataTypes at that column (String or Double), or the casts during fit and predict throw
         * ClassCastException.
         */
        public List<Object[]> features;

        public List<String> labels;

        /**
         * Set once from dataTypes.length; addData rejects rows of any other length.
         */
        public int featureDim;

        DataType[] dataTypes;

        public TrainDataSet(DataType[] dataTypes) {
            this.features = new ArrayList<>();
            this.labels = new ArrayList<>();
            this.dataTypes = dataTypes;
            this.featureDim = dataTypes.length;
        }

        public int size() {
            return labels.size();
        }

        public Object[] getFeature(int index) {
            return features.get(index);
        }

        public String getLabel(int index) {
            return labels.get(index);
        }

        /**
         * Only the row length is checked, not element types, so a wrong type surfaces later as a
         * ClassCastException. The row array itself is stored, not copied.
         */
        public void addData(Object[] feature, String label) {
            if (featureDim != feature.length) {
                throwDimensionMismatchException(feature.length);
            }
            features.add(feature);
            labels.add(label);
        }

        /**
         * Always throws a RuntimeException whose message carries the expected and actual lengths;
         * it never returns normally.
         */
        public void throwDimensionMismatchException(int errorLen) {
            throw new RuntimeException("DimensionMismatchError: 你应该传入维度为 " + featureDim + " 的特征向量 , 但你传入了维度为 " + errorLen + " 的特征向量");
        }

    }

    public static class PredictResult {

        /**
         * Same array as the tree's labelArr; predictArr[i] is the training share of labelArr[i] at
         * the node where prediction stopped.
         */
        String[] labelArr;

        String predictLabel;

        double[] predictArr;

        public PredictResult(String[] labelArr, String predictLabel, double[] predictArr) {
            this.labelArr = labelArr;
            this.predictLabel = predictLabel;
            this.predictArr = predictArr;
        }

        @Override
        public String toString() {
            return "PredictResult{" +
                    "predictLabel='" + predictLabel + '\'' +
                    ", predictArr=" + CartDecisionTree.predictArrToString(predictArr, labelArr) +
                    '}';
        }

    }

    public static class CartDecisionTree {

        /**
         * The root node is given this dataset's own features and labels lists, so changing the
         * dataset after fit also changes the rows the root holds and prints.
         */
        TrainDataSet trainDataSet;

        /**
         * Distinct labels in HashSet iteration order; this fixes the column order of every
         * predictArr, and that order is not tied to the order rows were added.
         */
        String[] labelArr;

        /**
         * null means unlimited; root is depth 1, and a node at depth d is split only when d + 1 <=
         * maxDeep, so maxDeep 3 lets nodes at depth 1 and 2 split and leaves every depth-3 node
         * unsplit.
         */
        Integer maxDeep;

        /**
         * null means unlimited; otherwise fit stops as soon as the count of queued,
         * not-yet-processed nodes reaches this value, and those nodes keep no condition.
         */
        Integer maxLeafNum;

        /**
         * null means no minimum; otherwise every child a split would create must hold at least
         * this many rows, or that split is not considered.
         */
        Integer minDataSize;

        DecisionTree root;

        /**
         * Only collects the distinct labels; root stays null until fit or initModel runs, so
         * predict before that throws NullPointerException.
         */
        public CartDecisionTree(TrainDataSet trainDataSet, Integer maxDeep, Integer maxLeafNum, Integer minDataSize) {
            this.trainDataSet = trainDataSet;
            this.maxDeep = maxDeep;
            this.maxLeafNum = maxLeafNum;
            this.minDataSize = minDataSize;
            HashSet<String> labelSet = new HashSet<>(trainDataSet.labels);
            this.labelArr = new String[labelSet.size()];
            int i = 0;
            for (String label : labelSet) {
                this.labelArr[i++] = label;
            }
        }

        /**
         * Replaces root with one unsplit node at depth 1 holding all rows, with no column
         * excluded. An empty dataset throws here because calcPredictLabelAndArr finds no label.
         */
        public void initModel() {
            this.root = createLeafNode(1, trainDataSet.features, trainDataSet.labels, new boolean[trainDataSet.featureDim]);
        }


        /**
         * Walks from the root until it reaches a node with no condition. For a number split, a
         * value >= the threshold goes to child 0 and a smaller one goes to child 1, matching how
         * numberBranch fills the children. For a text split, the child index is the position of
         * the matching value in the condition list; a value with no match stops at this node.
         */
        public PredictResult predict(Object[] features) {
            DecisionTree tree = this.root;
            while (tree.condition != null) {
                int featureIndex = tree.condition.featureIndex;
                if (trainDataSet.dataTypes[featureIndex].equals(DataType.String)) {
                    // This list's order matches the children order, because stringBranch fills
                    // both in one loop over the same keys.
                    List<String> stringList = (List<String>) tree.condition.conditionValue;
                    DecisionTree parent = tree;
                    for (int i = 0; i < stringList.size(); ++i) {
                        if ((stringList.get(i)).equals((String) features[featureIndex])) {
                            tree = tree.children.get(i);
                            break;
                        }
                    }
                    if (tree == parent)
                        break; // value never seen in training: use this node's prediction
                } else {
                    // The feature is cast to Double, so a boxed Integer throws here. A value equal
                    // to the threshold goes to child 0; for example, threshold 72.5 sends 72.5 and
                    // 75 to child 0 and 70 to child 1.
                    if (((Double) features[featureIndex]).doubleValue() >= ((Double) tree.condition.conditionValue).doubleValue())
                        tree = tree.children.get(0);
                    else
                        tree = tree.children.get(1);
                }
            }
            // Returns the stopped node's stored label and share array; the array is the node's
            // own, not a copy.
            return new PredictResult(this.labelArr, tree.predictLabel, tree.predictArr);
        }


        /**
         * A node with no usable split, because of a single value, size limits or the depth limit,
         * stays a leaf with its prediction already set. Calling fit again rebuilds from a fresh
         * root.
         */
        public void fit() {
            initModel();
            Queue<DecisionTree> queue = new LinkedList<DecisionTree>();
            queue.add(root);
            while (!queue.isEmpty()) {
                DecisionTree decisionTree = queue.poll();
                BranchResult bestBranchResult = null;
                // Depth limit: with no valid candidate, bestBranchResult stays null and the node
                // is not split.
                if (this.maxDeep == null || decisionTree.deep + 1 <= this.maxDeep.intValue()) {
                    for (int featureIndex = 0; featureIndex < trainDataSet.featureDim; ++featureIndex) {
                        if (!decisionTree.featureTabuArr[featureIndex]) {
                            BranchResult branchResult = null;
                            if (trainDataSet.dataTypes[featureIndex].equals(DataType.String)) {
                                branchResult = stringBranch(featureIndex, decisionTree);
                            } else {
                                branchResult = numberBranch(featureIndex, decisionTree);
                            }
                            // Strict < keeps the earlier column when two splits tie on Gini, so
                            // ties go to the lower feature index.
                            if (branchResult != null && (bestBranchResult == null || branchResult.gini < bestBranchResult.gini)) {
                                bestBranchResult = branchResult;
                            }
                        }
                    }
                }
                if (bestBranchResult != null) {
                    decisionTree.children.addAll(bestBranchResult.decisionTreeList);
                    decisionTree.condition = bestBranchResult.condition;
                    // A String split marks its column in the children, since each child holds only
                    // one value of that column. Number columns stay usable, so the same column can
                    // be split again at another threshold.
                    for (DecisionTree child : decisionTree.children) {

                        if (bestBranchResult.condition.dataType.equals(DataType.String)) {
                            child.featureTabuArr = decisionTree.featureTabuArr.clone();
                            child.featureTabuArr[bestBranchResult.condition.featureIndex] = true;
                        } else {
                            child.featureTabuArr = decisionTree.featureTabuArr.clone();
                        }
                        child.deep = decisionTree.deep + 1;
                    }
                    queue.addAll(decisionTree.children);
                }
                // Checked after each node, so the queue can end up at or just above the limit;
                // nodes left in the queue act as leaves in predict.
                if (this.maxLeafNum != null && queue.size() >= this.maxLeafNum.intValue()) break;
            }

            // Prints the whole tree pre-order to standard output on every fit.
            root.print();
        }

        /**
         * Tries a threshold midway between each pair of neighbouring sorted distinct values and
         * returns the lowest weighted Gini. It returns null when the column has one distinct value
         * or no threshold meets minDataSize. For example, values 60, 70 and 75 give thresholds 65
         * and 72.5.
         */
        private BranchResult numberBranch(int featureIndex, DecisionTree decisionTree) {
            BranchResult bestBranchResult = null;
            HashSet<String> valueSet = new HashSet<>();
            List<Double> valueList = new ArrayList<>();
            for (int i = 0; i < decisionTree.features.size(); ++i) {
                double v = ((Double) (decisionTree.features.get(i))[featureIndex]).doubleValue();
                // Values are de-duplicated by their six-decimal text form, so two values that
                // differ only beyond the sixth decimal count as one.
                if (valueSet.add(String.format("%.6f", Double.valueOf(v)))) {
                    valueList.add(Double.valueOf(v));
                }
            }
            Collections.sort(valueList);
            valueSet = new HashSet();
            for (int i = 0; i < valueList.size() - 1; ++i) {
                double mid = (valueList.get(i).doubleValue() + valueList.get(i + 1).doubleValue()) / 2.0D;
                // Thresholds are also de-duplicated at six decimals before being scored.
                if (valueSet.add(String.format("%.6f", Double.valueOf(mid)))) {
                    Map<String, Integer> leftMap = new HashMap<>();
                    Map<String, Integer> rightMap = new HashMap<>();
                    DecisionTree left = new DecisionTree();
                    DecisionTree right = new DecisionTree();
                    for (int j = 0; j < decisionTree.features.size(); ++j) {
                        // Rows with value >= mid go to left, which becomes child 0 and matches
                        // predict's >= test.
                        if (((Double) (decisionTree.features.get(j))[featureIndex]).doubleValue() >= mid) {
                            left.features.add(decisionTree.features.get(j));
                            left.labels.add(decisionTree.labels.get(j));
                            Integer cnt = leftMap.getOrDefault(decisionTree.labels.get(j), null);
                            leftMap.put(decisionTree.labels.get(j), Integer.valueOf((cnt == null) ? 1 : (cnt.intValue() + 1)));
                            continue;
                        }
                        right.features.add(decisionTree.features.get(j));
                        right.labels.add(decisionTree.labels.get(j));
                        Integer cnt = rightMap.getOrDefault(decisionTree.labels.get(j), null);
                        rightMap.put(decisionTree.labels.get(j), Integer.valueOf((cnt == null) ? 1 : (cnt.intValue() + 1)));
                    }
                    // Both sides must reach minDataSize; otherwise this threshold is skipped, but
                    // later thresholds are still tried.
                    if (this.minDataSize == null || (left.labels.size() >= this.minDataSize.intValue() && right.labels.size() >= this.minDataSize.intValue())) {
                        // Each side's Gini is weighted by its share of the node's rows. For
                        // example, 10 rows split into 4 left (counts 3 and 1, Gini 0.375) and 6
                        // right (one label, Gini 0) give 0.4 × 0.375 + 0.6 × 0 = 0.15.
                        double leftGINI = (double) left.labels.size() / decisionTree.labels.size() * GINI(left.labels.size(), leftMap);
                        double rightGINI = (double) right.labels.size() / decisionTree.labels.size() * GINI(right.labels.size(), rightMap);
                        double gini = leftGINI + rightGINI;
                        if (bestBranchResult == null || gini < bestBranchResult.gini) {
                            bestBranchResult = new BranchResult();
                            bestBranchResult.gini = gini;
                            // Child predictions are computed only when this threshold becomes the
                            // current best; discarded candidates never get them.
                            calcPredictLabelAndArr(left, leftMap);
                            calcPredictLabelAndArr(right, rightMap);
                            bestBranchResult.decisionTreeList.add(left);
                            bestBranchResult.decisionTreeList.add(right);
                            bestBranchResult.condition = new Condition(DataType.Number, featureIndex, Double.valueOf(mid));
                        }
                    }
                }
            }
            return bestBranchResult;
        }

        /**
         * Makes one child per distinct value in the column, a multiway split, and returns its
         * weighted Gini. It returns null when the column has one value at this node or any value
         * group is smaller than minDataSize.
         */
        private BranchResult stringBranch(int featureIndex, DecisionTree decisionTree) {
            Map<String, DecisionTree> decisionTreeListMap = new HashMap<>();
            Map<String, Map<String, Integer>> giniCalcMap = new HashMap<>();
            for (int i = 0; i < decisionTree.features.size(); ++i) {
                String key = ((String) (decisionTree.features.get(i))[featureIndex]);
                if (!decisionTreeListMap.containsKey(key)) {
                    decisionTreeListMap.put(key, new DecisionTree());
                    giniCalcMap.put(key, new HashMap<>());
                }
                (decisionTreeListMap.get(key)).features.add(decisionTree.features.get(i));
                (decisionTreeListMap.get(key)).labels.add(decisionTree.labels.get(i));
                Integer cnt = (giniCalcMap.get(key)).getOrDefault(decisionTree.labels.get(i), null);
                (giniCalcMap.get(key)).put(decisionTree.labels.get(i), Integer.valueOf((cnt == null) ? 1 : (cnt.intValue() + 1)));
            }
            // A single group would not divide the rows, so the column cannot be used at this node.
            if (decisionTreeListMap.size() <= 1)
                return null;
            if (this.minDataSize != null) {
                for (String key : decisionTreeListMap.keySet()) {
                    if (((decisionTreeListMap.get(key)).labels.size() < this.minDataSize.intValue()))
                        return null;
                }
            }
            List<DecisionTree> decisionTreeList = new ArrayList<>();
            List<String> conditionValue = new ArrayList<>();
            double gini = 0.0D;
            // Both lists are filled in the same keySet order, so conditionValue.get(i) names the
            // value routed to decisionTreeList.get(i), which predict relies on.
            for (String key : decisionTreeListMap.keySet()) {
                DecisionTree tree = decisionTreeListMap.get(key);
                calcPredictLabelAndArr(tree, giniCalcMap.get(key));
                decisionTreeList.add(tree);
                conditionValue.add(key);
                // For example, a group of 3 out of 10 rows with Gini 0.444 adds 0.3 × 0.444 ≈
                // 0.133 to the total.
                double rate = (double) tree.labels.size() / decisionTree.labels.size();
                gini += rate * GINI(tree.labels.size(), giniCalcMap.get(key));
            }
            BranchResult branchResult = new BranchResult();

            branchResult.gini = gini;
            branchResult.decisionTreeList = decisionTreeList;
            branchResult.condition = new Condition(DataType.String, featureIndex, conditionValue);
            return branchResult;
        }

        /**
         * Returns 1 minus the sum of squared label shares; totalCnt must be the sum of the counts
         * in map. For example, counts 3 and 1 with total 4 give 1 − (0.5625 + 0.0625) = 0.375, and
         * a group with one label gives 0.
         */
        private double GINI(int totalCnt, Map<String, Integer> map) {
            double gini = 1.0D;
            for (String key : map.keySet()) {
                gini -= Math.pow((double) map.get(key).intValue() / totalCnt, 2.0D);
            }
            return gini;
        }

        /**
         * Used only for the root; it stores the given lists and flag array by reference.
         */
        private DecisionTree createLeafNode(int deep, List<Object[]> features, List<String> labels, boolean[] featureTabuArr) {
            DecisionTree leaf = new DecisionTree();
            leaf.features = features;
            leaf.labels = labels;
            leaf.deep = deep;
            leaf.featureTabuArr = featureTabuArr;
            calcPredictLabelAndArr(leaf, labels);
            return leaf;
        }

        /**
         * Counts labels in list order. Because of the strict >, the tied label that first reached
         * the top count wins: for example, [a, b, b, a] yields b. Throws when labels is empty.
         */
        private void calcPredictLabelAndArr(DecisionTree tree, List<String> labels) {
            Map<String, Integer> map = new HashMap<>();
            String mostLabel = null;
            int mostNum = -1;
            for (String label : labels) {
                Integer num = map.getOrDefault(label, null);
                map.put(label, Integer.valueOf((num == null) ? 1 : (num.intValue() + 1)));
                if ((map.get(label)).intValue() > mostNum) {
                    mostNum = (map.get(label)).intValue();
                    mostLabel = label;
                }
            }
            if (mostNum == -1)

                throw new RuntimeException("没找到最多的标签");
            int totalCnt = 0;
            for (String label : map.keySet()) {
                totalCnt += map.get(label).intValue();
            }
            // predictArr follows labelArr order, and labels absent at this node get 0. For
            // example, labelArr [x, y] with counts x 3 and y 1 gives [0.75, 0.25].
            double[] predictArr = new double[this.labelArr.length];
            for (int i = 0; i < this.labelArr.length; i++) {
                predictArr[i] = (double) (map.getOrDefault(this.labelArr[i], Integer.valueOf(0))).intValue() / totalCnt;
            }
            tree.predictLabel = mostLabel;
            tree.predictArr = predictArr;
        }

        /**
         * Gives the same kind of result as the list version, but from counts gathered during
         * splitting. Ties go to whichever tied label the HashMap iterates first, not to row order.
         * Throws on an empty map.
         */
        private void calcPredictLabelAndArr(DecisionTree tree, Map<String, Integer> map) {
            String mostLabel = null;
            int mostNum = -1;
            int totalCnt = 0;
            for (String label : map.keySet()) {
                if (map.get(label).intValue() > mostNum) {
                    mostNum = map.get(label).intValue();
                    mostLabel = label;
                }
                totalCnt += map.get(label).intValue();
            }
            if (mostNum == -1)
                throw new RuntimeException("没找到最多的标签");
            double[] predictArr = new double[this.labelArr.length];
            for (int i = 0; i < this.labelArr.length; i++) {
                predictArr[i] = (double) (map.getOrDefault(this.labelArr[i], Integer.valueOf(0))).intValue() / totalCnt;
            }

            tree.predictLabel = mostLabel;
            tree.predictArr = predictArr;
        }


        /**
         * Formats each share to two decimals; for example, labels [x, y] with [0.75, 0.25] give "[
         * x:0.75 , y:0.25 ]". Throws if the two lengths differ.
         */
        public static String predictArrToString(double[] predictArr, String[] labelArr) {
            if (predictArr.length != labelArr.length) {
                throw new RuntimeException("传入的概率矩阵维度和类型数组长度不一致: " + predictArr.length + " != " + labelArr.length);
            }
            StringBuilder str = new StringBuilder("[ ");
            for (int i = 0; i < labelArr.length - 1; ++i) {
                str.append(labelArr[i]).append(":").append(String.format("%.2f", new Object[]{Double.valueOf(predictArr[i])})).append(" , ");
            }
            str.append(labelArr[labelArr.length - 1]).append(":").append(String.format("%.2f", new Object[]{Double.valueOf(predictArr[predictArr.length - 1])})).append(" ]");
            return str.toString();
        }


        /**
         * A candidate split: its weighted Gini, the children it would create, and the condition
         * predict uses to choose among them, with children already in the order the condition
         * expects.
         */
        class BranchResult {
            double gini;

            List<DecisionTree> decisionTreeList = new ArrayList<>();

            Condition condition;
        }


        /**
         * Tree node that keeps its own training rows; condition is null for leaves and for nodes
         * left unsplit by limits. It is non-static so printSelf can read the outer labelArr.
         */
        class DecisionTree {
            Condition condition;

            List<Object[]> features = new ArrayList<>();

            List<String> labels = new ArrayList<>();

            /**
             * The order encodes routing: for Number splits, index 0 holds values >= threshold and
             * index 1 holds those below; for String splits, index i matches conditionValue.get(i).
             */
            List<DecisionTree> children = new ArrayList<>();

            /**
             * Set on every node, split or not, so predict can stop at any node.
             */
            String predictLabel;

            double[] predictArr;

            int deep;

            /**
             * A true entry marks a column this node and its descendants must not split on again;
             * only String splits set entries.
             */
            boolean[] featureTabuArr;

            /**
             * Pre-order: this node first, then each child subtree in children order.
             */
            public void print() {
                printSelf();
                for (DecisionTree child : this.children)
                    child.print();
            }

            public void printSelf() {
                // Unsplit nodes print their rows and labels; split nodes print the column index
                // and condition instead.
                if (this.condition == null) {
                    System.out.print("deep: " + this.deep + " , predictLabel: " + this.predictLabel + " , predictArr: " + CartDecisionTree.predictArrToString(this.predictArr, labelArr) + " , features: ");
                    for (Object[] feature : this.features) {
                        System.out.print(Arrays.toString(feature) + " , ");
                    }
                    System.out.println("labels: " + this.labels);
                } else {
                    System.out.println("deep: " + this.deep + " , predictLabel: " + this.predictLabel + " , predictArr: " + CartDecisionTree.predictArrToString(this.predictArr, labelArr) + " , featureIndex: " + this.condition.featureIndex + " , condition: " + this.condition.conditionValue);
                }
            }
        }


        /**
         * conditionValue is a Double threshold for Number splits and a List<String> of values for
         * String splits; predict casts it by the column's DataType.
         */
        static class Condition {

            DataType dataType;

            int featureIndex;

            Object conditionValue;

            public Condition(DataType dataType, int featureIndex, Object conditionValue) {
                this.dataType = dataType;
                this.featureIndex = featureIndex;
                this.conditionValue = conditionValue;
            }

        }

    }


    /**
     * Runs the three demos in sequence; each prints its tree during fit and then four predictions.
     */
    public static void main(String[] args) {
        testStringData();
        testNumberData();
        testStringAndNumberData();
    }

    /**
     * Two text columns and no limits; every prediction row also appears in the training data.
     */
    public static void testStringData() {
        System.out.println("================================================================== 测试纯文本的分类 ==================================================================");
        TrainDataSet trainDataSet = new TrainDataSet(new DataType[]{DataType.String, DataType.String});
        trainDataSet.addData(new Object[]{"是", "单身"}, "否");
        trainDataSet.addData(new Object[]{"是", "已婚"}, "否");
        trainDataSet.addData(new Object[]{"否", "单身"}, "否");
        trainDataSet.addData(new Object[]{"是", "已婚"}, "否");
        trainDataSet.addData(new Object[]{"否", "离异"}, "是");
        trainDataSet.addData(new Object[]{"否", "已婚"}, "是");
        trainDataSet.addData(new Object[]{"是", "离异"}, "否");
        trainDataSet.addData(new Object[]{"否", "单身"}, "是");
        trainDataSet.addData(new Object[]{"否", "离异"}, "否");
        trainDataSet.addData(new Object[]{"否", "单身"}, "是");
        // Timing covers fit only, including its tree printing, converted from milliseconds to
        // seconds.
        long startTime = System.currentTimeMillis();
        CartDecisionTree cartDecisionTree = new CartDecisionTree(trainDataSet, null, null, null);
        cartDecisionTree.fit();
        System.out.println("训练用时: " + ((System.currentTimeMillis() - startTime) / 1000.0D) + " s. 用训练好的模型进行预测: ");
        System.out.println("TestData: " + Arrays.toString(new String[]{"是", "离异"}) + " : " + cartDecisionTree.predict(new Object[]{"是", "离异"}));
        System.out.println("TestData: " + Arrays.toString(new String[]{"否", "单身"}) + " : " + cartDecisionTree.predict(new Object[]{"否", "单身"}));
        System.out.println("TestData: " + Arrays.toString(new String[]{"否", "离异"}) + " : " + cartDecisionTree.predict(new Object[]{"否", "离异"}));
        System.out.println("TestData: " + Arrays.toString(new String[]{"否", "单身"}) + " : " + cartDecisionTree.predict(new Object[]{"否", "单身"}));
    }

    /**
     * One numeric column; values are boxed as Double because numberBranch and predict cast to
     * Double.
     */
    public static void testNumberData() {
        System.out.println("================================================================== 测试纯数字的分类 ==================================================================");
        TrainDataSet trainDataSet = new TrainDataSet(new DataType[]{DataType.Number});
        trainDataSet.addData(new Object[]{Double.valueOf(125.0D)}, "否");
        trainDataSet.addData(new Object[]{Double.valueOf(100.0D)}, "否");
        trainDataSet.addData(new Object[]{Double.valueOf(70.0D)}, "否");
        trainDataSet.addData(new Object[]{Double.valueOf(120.0D)}, "否");
        trainDataSet.addData(new Object[]{Double.valueOf(95.0D)}, "是");
        trainDataSet.addData(new Object[]{Double.valueOf(60.0D)}, "是");
        trainDataSet.addData(new Object[]{Double.valueOf(200.0D)}, "否");
        trainDataSet.addData(new Object[]{Double.valueOf(85.0D)}, "是");
        trainDataSet.addData(new Object[]{Double.valueOf(75.0D)}, "否");
        trainDataSet.addData(new Object[]{Double.valueOf(90.0D)}, "是");
        long startTime = System.currentTimeMillis();
        CartDecisionTree cartDecisionTree = new CartDecisionTree(trainDataSet, null, null, null);
        cartDecisionTree.fit();
        System.out.println("训练用时: " + ((System.currentTimeMillis() - startTime) / 1000.0D) + " s. 用训练好的模型进行预测: ");
        System.out.println("TestData: " + Arrays.toString(new double[]{200.0D}) + " : " + cartDecisionTree.predict(new Object[]{Double.valueOf(200.0D)}));
        System.out.println("TestData: " + Arrays.toString(new double[]{85.0D}) + " : " + cartDecisionTree.predict(new Object[]{Double.valueOf(85.0D)}));
        System.out.println("TestData: " + Arrays.toString(new double[]{75.0D}) + " : " + cartDecisionTree.predict(new Object[]{Double.valueOf(75.0D)}));
        System.out.println("TestData: " + Arrays.toString(new double[]{90.0D}) + " : " + cartDecisionTree.predict(new Object[]{Double.valueOf(90.0D)}));
    }

    /**
     * Mixes two text columns with one numeric column, so fit compares multiway and threshold
     * splits by the same weighted Gini.
     */
    public static void testStringAndNumberData() {
        System.out.println("================================================================== 测试文本和数字混合的分类 ==================================================================");
        TrainDataSet trainDataSet = new TrainDataSet(new DataType[]{DataType.String, DataType.String, DataType.Number});
        trainDataSet.addData(new Object[]{"是", "单身", Double.valueOf(125.0D)}, "否");
        trainDataSet.addData(new Object[]{"是", "已婚", Double.valueOf(100.0D)}, "否");
        trainDataSet.addData(new Object[]{"否", "单身", Double.valueOf(70.0D)}, "否");
        trainDataSet.addData(new Object[]{"是", "已婚", Double.valueOf(120.0D)}, "否");
        trainDataSet.addData(new Object[]{"否", "离异", Double.valueOf(95.0D)}, "是");
        trainDataSet.addData(new Object[]{"否", "已婚", Double.valueOf(60.0D)}, "是");
        trainDataSet.addData(new Object[]{"是", "离异", Double.valueOf(200.0D)}, "否");
        trainDataSet.addData(new Object[]{"否", "单身", Double.valueOf(85.0D)}, "是");
        trainDataSet.addData(new Object[]{"否", "离异", Double.valueOf(75.0D)}, "否");
        trainDataSet.addData(new Object[]{"否", "单身", Double.valueOf(90.0D)}, "是");
        long startTime = System.currentTimeMillis();
        CartDecisionTree cartDecisionTree = new CartDecisionTree(trainDataSet, null, null, null);
        cartDecisionTree.fit();
        System.out.println("训练用时: " + ((System.currentTimeMillis() - startTime) / 1000.0D) + " s. 用训练好的模型进行预测: ");
        System.out.println("TestData: " + Arrays.toString(new Object[]{"是", "离异", Double.valueOf(200.0D)}) + " : " + cartDecisionTree.predict(new Object[]{"是", "离异", Double.valueOf(200.0D)}));
        System.out.println("TestData: " + Arrays.toString(new Object[]{"否", "单身", Double.valueOf(85.0D)}) + " : " + cartDecisionTree.predict(new Object[]{"否", "单身", Double.valueOf(85.0D)}));
        System.out.println("TestData: " + Arrays.toString(new Object[]{"否", "离异", Double.valueOf(75.0D)}) + " : " + cartDecisionTree.predict(new Object[]{"否", "离异", Double.valueOf(75.0D)}));
        System.out.println("TestData: " + Arrays.toString(new Object[]{"否", "单身", Double.valueOf(90.0D)}) + " : " + cartDecisionTree.predict(new Object[]{"否", "单身", Double.valueOf(90.0D)}));
    }

}
