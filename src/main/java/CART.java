/*
 * Builds a classification tree over rows whose columns are text or numbers, choosing at each node
 * the split with the lowest weighted Gini impurity and reporting a majority label plus per-label
 * fractions. Rows and labels are collected in TrainDataSet, then CartDecisionTree fixes the label
 * order at construction, and fit grows the tree breadth-first from a root holding every row. Each
 * node tries every allowed column: multiway splits on text values and binary splits at numeric
 * midpoints. predict then walks from the root to a node. fit must run before predict, since root
 * stays null until initModel assigns it.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

//cart做分类
//        1，支持多特征
//        2，支持多分类
//        3，支持文本数据和数字数据
//        4，可设置参数：最大分支深度，最大叶子节点数，最小叶子节点数据
//        5，可输出预测概率

public class CART {

    /**
     * Picks how a column is split and read: String values are cast to String and split one branch
     * per value, Number values are cast to double, so they must be boxed Double such as 125.0 (an
     * Integer would fail the cast).
     */
    public static enum DataType {
        String, Number
    }

    /**
     * Keeps rows and labels in two parallel lists where index i in both is the same sample;
     * featureDim is fixed by the dataTypes array.
     */
    public static class TrainDataSet {
        public List<Object[]> features = new ArrayList<>();
        DataType[] dataTypes;
        public List<String> labels = new ArrayList<>();
        public int featureDim;

        public TrainDataSet(DataType[] dataTypes) {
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
         * The length check runs before either list is touched, so the two lists always stay the
         * same length; the row array is stored as given and later shared by tree nodes.
         */
        public void addData(Object[] feature, String label) {
            if (featureDim != feature.length) {
                throwDimensionMismatchException(feature.length);
            }
            features.add(feature);
            labels.add(label);
        }

        public void throwDimensionMismatchException(int errorLen) {
            throw new RuntimeException("DimensionMismatchError: 你应该传入维度为 " + featureDim + " 的特征向量 , 但你传入了维度为 " + errorLen + " 的特征向量");
        }
    }

    /**
     * predictArr[i] is the fraction of training rows at the reached node carrying labelArr[i];
     * labelArr is the model's array passed to every result.
     */
    public static class PredictResult {
        String[] labelArr;//shared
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
        TrainDataSet trainDataSet;
        String[] labelArr;
        DecisionTree root;
        Integer maxDeep;
        Integer maxLeafNum;
        Integer minDataSize;

        /**
         * A null limit disables that limit. labelArr holds each distinct training label once, in
         * HashSet iteration order rather than sorted order, and that order fixes the positions in
         * every predictArr built later.
         */
        public CartDecisionTree(TrainDataSet trainDataSet, Integer maxDeep, Integer maxLeafNum, Integer minDataSize) {
            this.trainDataSet = trainDataSet;
            this.maxDeep = maxDeep;
            this.maxLeafNum = maxLeafNum;
            this.minDataSize = minDataSize;
            HashSet<String> labelSet = new HashSet<>();
            labelSet.addAll(trainDataSet.labels);
            labelArr = new String[labelSet.size()];
            int i = 0;
            for (String label : labelSet) {
                labelArr[i++] = label;
            }
        }

        /**
         * The root gets depth 1, every row and an all-false tabu array, and it shares the
         * dataset's lists rather than copies.
         */
        public void initModel() {
            root = createLeafNode(1, trainDataSet.features, trainDataSet.labels, new boolean[trainDataSet.featureDim]);
        }

        /**
         * Descends while the node has a condition; a node with no condition is a leaf, and every
         * node already carries its own predictLabel and predictArr.
         */
        public PredictResult predict(Object[] features) {
            DecisionTree tree = root;
            while (tree.condition != null) {
                int featureIndex = tree.condition.featureIndex;
                if (trainDataSet.dataTypes[featureIndex].equals(DataType.String)) {
                    // Index i of this value list matches child i, because stringBranch adds each
                    // key and its subtree in the same loop iteration.
                    List<String> stringList = (List<String>) tree.condition.conditionValue;
                    boolean matched = false;
                    for (int i = 0; i < stringList.size(); i++) {
                        if (stringList.get(i).equals((String) features[featureIndex])) {
                            tree = tree.children.get(i);
                            matched = true;
                            break;
                        }
                    }
                    // An unseen text value ends the walk at this internal node, so the result is
                    // the label mix of all rows that reached it.
                    if (!matched) {
                        // value never seen in training: use this node's prediction
                        break;
                    }
                } else {
                    // Values at or above the threshold go to child 0, mirroring numberBranch,
                    // which adds the >= side first; e.g. threshold 97.5 sends 200.0 to child 0 and
                    // 85.0 to child 1.
                    if ((double) features[featureIndex] >= (double) tree.condition.conditionValue) {
                        tree = tree.children.get(0);
                    } else {
                        tree = tree.children.get(1);
                    }
                }
            }
            return new PredictResult(labelArr, tree.predictLabel, tree.predictArr);
        }

        /**
         * Breadth-first growth: each polled node is split by its best candidate, or left as a leaf
         * when no column yields a valid split. At the end the whole tree is printed to standard
         * output.
         */
        public void fit() {
            initModel();
            Queue<DecisionTree> queue = new LinkedList<>();
            queue.add(root);
            while (!queue.isEmpty()) {
                DecisionTree tree = queue.poll();
                BranchResult bestBranch = null;
                // A node at depth d may split only if d+1 <= maxDeep; with maxDeep 3, nodes at
                // depths 1 and 2 can split, so no node is deeper than 3.
                if (maxDeep == null || tree.deep + 1 <= maxDeep) {
                    for (int i = 0; i < trainDataSet.featureDim; i++) {
                        if (!tree.featureTabuArr[i]) {
                            BranchResult branchResult = null;
                            if (trainDataSet.dataTypes[i].equals(DataType.String)) {
                                branchResult = stringBranch(i, tree);
                            } else {
                                branchResult = numberBranch(i, tree);
                            }
                            if (branchResult == null) continue;
                            // Strict < keeps the earlier column on equal Gini.
                            if (bestBranch == null || branchResult.gini < bestBranch.gini) {
                                bestBranch = branchResult;
                            }
                        }
                    }
                }
                if (bestBranch != null) {
                    tree.children.addAll(bestBranch.decisionTreeList);
                    tree.condition = bestBranch.condition;
                    for (DecisionTree child : tree.children) {
                        if (bestBranch.condition.dataType.equals(DataType.String)) {
                            // A text column used here is barred below, since every row in a child
                            // shares that value and a re-split would give one group; numeric
                            // columns stay open for new thresholds.
                            child.featureTabuArr = tree.featureTabuArr.clone();
                            child.featureTabuArr[bestBranch.condition.featureIndex] = true;
                        } else {
                            child.featureTabuArr = tree.featureTabuArr.clone();
                        }
                        child.deep = tree.deep + 1;
                    }
                    queue.addAll(tree.children);
                }
                // Counts only nodes still waiting in the queue; once it reaches maxLeafNum the
                // loop ends and those nodes keep no condition, acting as leaves.
                if (maxLeafNum != null && queue.size() >= maxLeafNum) {
                    break;
                }
            }
            root.print();
        }

        /**
         * Returns the best binary threshold split on one numeric column, or null when fewer than
         * two distinct values exist or every candidate breaks minDataSize.
         */
        private BranchResult numberBranch(int featureIndex, DecisionTree father) {
            BranchResult bestBranchResult = null;
            HashSet<String> set = new HashSet<>();
            List<Double> valueList = new ArrayList<>();
            for (int i = 0; i < father.features.size(); i++) {
                double v = (double) father.features.get(i)[featureIndex];
                // Distinct values are keyed by six-decimal text, so values equal to six decimals
                // count as one.
                if (set.add(String.format("%.6f", v))) {
                    valueList.add(v);
                }
            }
            valueList.sort(Double::compare);
            set = new HashSet<>();
            for (int i = 0; i < valueList.size() - 1; i++) {
                // Candidate thresholds are midpoints of sorted neighbours; e.g. 60, 70, 75 give 65
                // and 72.5. Repeated midpoints are skipped below.
                double v = (valueList.get(i) + valueList.get(i + 1)) / 2.0;
                if (!set.add(String.format("%.6f", v))) {
                    continue;
                }
                Map<String, Integer> map1 = new HashMap<>();
                Map<String, Integer> map2 = new HashMap<>();
                DecisionTree tree1 = new DecisionTree();
                DecisionTree tree2 = new DecisionTree();
                for (int j = 0; j < father.features.size(); j++) {
                    // Rows >= threshold go to tree1, which becomes child 0; the rest go to tree2
                    // (child 1), while label counts are tallied for the Gini.
                    if ((double) father.features.get(j)[featureIndex] >= v) {
                        tree1.features.add(father.features.get(j));
                        tree1.labels.add(father.labels.get(j));
                        Integer cnt = map1.getOrDefault(father.labels.get(j), null);
                        map1.put(father.labels.get(j), (cnt == null ? 1 : (cnt + 1)));
                    } else {
                        tree2.features.add(father.features.get(j));
                        tree2.labels.add(father.labels.get(j));
                        Integer cnt = map2.getOrDefault(father.labels.get(j), null);
                        map2.put(father.labels.get(j), (cnt == null ? 1 : (cnt + 1)));
                    }
                }

                // A threshold is dropped if either side would hold fewer than minDataSize rows.
                if (minDataSize != null && (tree1.labels.size() < minDataSize || tree2.labels.size() < minDataSize)) {
                    continue;
                }
                double rate1 = tree1.labels.size() / (double) father.labels.size();
                double rate2 = tree2.labels.size() / (double) father.labels.size();
                // Weighted Gini; in testNumberData, threshold 97.5 puts four 否 rows on the >= side
                // (Gini 0) and six rows, four 是 and two 否, below (Gini 0.444), giving 0.6*0.444 =
                // 0.267.
                double gini = rate1 * GINI(tree1.labels.size(), map1) + rate2 * GINI(tree2.labels.size(), map2);
                // Strict < keeps the lowest threshold among ties, since thresholds are tried in
                // ascending order.
                if (bestBranchResult == null || gini < bestBranchResult.gini) {
                    bestBranchResult = new BranchResult();
                    bestBranchResult.gini = gini;
                    // Child predictions are computed only when this threshold becomes the current
                    // best.
                    calcPredictLabelAndArr(tree1, map1);
                    calcPredictLabelAndArr(tree2, map2);
                    bestBranchResult.decisionTreeList.add(tree1);
                    bestBranchResult.decisionTreeList.add(tree2);
                    bestBranchResult.condition = new Condition(DataType.Number, featureIndex, v);
                }
            }
            return bestBranchResult;
        }


        /**
         * Splits one text column into one child per distinct value, returning null when there is
         * only one value or any group has fewer than minDataSize rows. In testStringData, column 0
         * gives a pure 是 group of four (Gini 0) and a 否 group of six, four 是 and two 否, so
         * 0.6*0.444 = 0.267, below column 1's 0.467, and the root splits on column 0.
         */
        private BranchResult stringBranch(int featureIndex, DecisionTree father) {
            Map<String, DecisionTree> stringDecisionTreeMap = new HashMap<>();
            Map<String, Map<String, Integer>> stringMapMap = new HashMap<>();
            for (int i = 0; i < father.features.size(); i++) {
                String key = (String) father.features.get(i)[featureIndex];
                if (!stringDecisionTreeMap.containsKey(key)) {
                    stringDecisionTreeMap.put(key, new DecisionTree());
                    stringMapMap.put(key, new HashMap<>());
                }
                stringDecisionTreeMap.get(key).features.add(father.features.get(i));
                stringDecisionTreeMap.get(key).labels.add(father.labels.get(i));
                Integer cnt = stringMapMap.get(key).getOrDefault(father.labels.get(i), null);
                stringMapMap.get(key).put(father.labels.get(i), (cnt == null ? 1 : (cnt + 1)));
            }

            if (stringDecisionTreeMap.size() <= 1) {
                return null;
            }
            if (minDataSize != null) {
                for (String key : stringDecisionTreeMap.keySet()) {
                    if (stringDecisionTreeMap.get(key).labels.size() < minDataSize) {
                        return null;
                    }
                }
            }
            List<DecisionTree> decisionTreeList = new ArrayList<>();
            List<String> conditionValue = new ArrayList<>();
            double gini = 0;
            // Children follow HashMap key order; conditionValue is filled in the same pass so
            // positions stay aligned for predict.
            for (String key : stringDecisionTreeMap.keySet()) {
                DecisionTree tree = stringDecisionTreeMap.get(key);
                calcPredictLabelAndArr(tree, stringMapMap.get(key));
                decisionTreeList.add(tree);
                conditionValue.add(key);
                double rate = tree.labels.size() / (double) father.labels.size();
                gini += rate * GINI(tree.labels.size(), stringMapMap.get(key));
            }
            BranchResult branchResult = new BranchResult();
            branchResult.gini = gini;
            branchResult.decisionTreeList = decisionTreeList;
            branchResult.condition = new Condition(DataType.String, featureIndex, conditionValue);
            return branchResult;
        }

        /**
         * Holds one candidate split: its weighted Gini, the child nodes it would create and the
         * condition that routes rows to them.
         */
        class BranchResult {
            double gini;
            List<DecisionTree> decisionTreeList = new ArrayList<>();
            Condition condition;
        }

        /**
         * featureIndex points into each row array; dataType decides whether predict compares by
         * equals or threshold and whether fit bars the column for descendants.
         */
        static class Condition {
            //dataType=Number时候 , conditionValue是Double类型 , 做< ; >=比较
            //dataType=String时候 , conditionValue是List<String> 类型 , 每个分支选择的值
            DataType dataType;
            int featureIndex;
            Object conditionValue;

            public Condition(DataType dataType, int featureIndex, Object conditionValue) {
                this.dataType = dataType;
                this.featureIndex = featureIndex;
                this.conditionValue = conditionValue;
            }
        }

        /**
         * Tree node and working set in one: features and labels are the rows that reached it. It
         * is a non-static inner class, so printing can read the enclosing model's labelArr.
         */
        class DecisionTree {
            Condition condition;
            List<Object[]> features = new ArrayList<>();
            List<String> labels = new ArrayList<>();
            List<DecisionTree> children = new ArrayList<>();
            String predictLabel;
            double[] predictArr;
            int deep;
            boolean[] featureTabuArr;

            /**
             * Pre-order: a node prints before its children, recursively.
             */
            public void print() {
                this.printSelf();
                for (DecisionTree child : children) {
                    child.print();
                }
            }

            /**
             * Leaves print their rows and labels; internal nodes print the split column and its
             * value list or threshold.
             */
            public void printSelf() {
                if (condition == null) {
                    System.out.print("deep: " + deep + " , predictLabel: " + predictLabel + " , predictArr: " + predictArrToString(predictArr, labelArr) + " , features: ");
                    for (Object[] feature : features) {
                        System.out.print(Arrays.toString(feature) + " , ");
                    }
                    System.out.println("labels: " + labels);
                } else {
                    System.out.println("deep: " + deep + " , predictLabel: " + predictLabel + " , predictArr: " + predictArrToString(predictArr, labelArr) + " , featureIndex: " + condition.featureIndex + " , condition: " + condition.conditionValue);
                }
            }
        }

        /**
         * Only initModel calls this, so it builds the root from a label list rather than a count
         * map.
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
         * Majority by running count: strict > means a tie goes to the label that reached the top
         * count first; e.g. [a, b, b, a] gives b, since b reaches 2 before a does. An empty list
         * throws.
         */
        private void calcPredictLabelAndArr(DecisionTree tree, List<String> labels) {
            Map<String, Integer> map = new HashMap<>();
            String predictLabel = null;
            int maxCnt = -1;
            for (String label : labels) {
                Integer cnt = map.getOrDefault(label, null);
                map.put(label, (cnt == null ? 1 : (cnt + 1)));
                if (map.get(label) > maxCnt) {
                    maxCnt = map.get(label);
                    predictLabel = label;
                }
            }
            if (maxCnt == -1) {
                throw new RuntimeException("没找到最多的标签");
            }
            int totalCnt = 0;
            for (String key : map.keySet()) {
                totalCnt += map.get(key);
            }
            double[] predictArr = new double[labelArr.length];
            for (int i = 0; i < labelArr.length; i++) {
                // Each entry is that label's share of the node's rows; labels absent here get 0.
                predictArr[i] = map.getOrDefault(labelArr[i], 0) / (double) totalCnt;
            }
            tree.predictLabel = predictLabel;
            tree.predictArr = predictArr;
        }

        /**
         * Same result from a ready count map; ties go to the first key in HashMap iteration, and
         * an empty map throws.
         */
        private void calcPredictLabelAndArr(DecisionTree tree, Map<String, Integer> map) {
            String predictLabel = null;
            int maxCnt = -1;
            int totalCnt = 0;
            for (String key : map.keySet()) {
                if (map.get(key) > maxCnt) {
                    maxCnt = map.get(key);
                    predictLabel = key;
                }
                totalCnt += map.get(key);
            }
            if (maxCnt == -1) {
                throw new RuntimeException("没找到最多的标签");
            }
            double[] predictArr = new double[labelArr.length];
            for (int i = 0; i < labelArr.length; i++) {
                predictArr[i] = map.getOrDefault(labelArr[i], 0) / (double) totalCnt;
            }
            tree.predictLabel = predictLabel;
            tree.predictArr = predictArr;
        }

        /**
         * Gini impurity 1 - sum of squared label shares; a pure node gives 0, and counts 4 and 2
         * out of 6 give 1 - 0.444 - 0.111 = 0.444. Callers pass the size of the same subset the
         * map counts, so the shares sum to 1.
         */
        private double GINI(int totalCnt, Map<String, Integer> map) {
            double gini = 1;
            for (String key : map.keySet()) {
                double rate = (double) map.get(key) / totalCnt;
                gini -= Math.pow(rate, 2);
            }
            return gini;
        }

        /**
         * Prints entries as "label:0.50" with two decimals, in labelArr order; mismatched lengths
         * throw, and an empty label array fails on the last-element index.
         */
        public static String predictArrToString(double[] predictArr, String[] labelArr) {
            if (predictArr.length != labelArr.length) {
                throw new RuntimeException("传入的概率矩阵维度和类型数组长度不一致: " + predictArr.length + " != " + labelArr.length);
            }
            StringBuilder str = new StringBuilder("[ ");
            for (int i = 0; i < labelArr.length - 1; i++) {
                str.append(labelArr[i]).append(":").append(String.format("%.2f", predictArr[i])).append(" , ");
            }
            str.append(labelArr[labelArr.length - 1]).append(":").append(String.format("%.2f", predictArr[predictArr.length - 1])).append(" ]");
            return str.toString();
        }
    }

    /**
     * Runs the three demos in turn, each fitting an unlimited tree and printing predictions.
     */
    public static void main(String[] args) {
        testStringData();
        testNumberData();
        testStringAndNumberData();
    }

    /**
     * Demo with two text columns only, so every split is multiway and each column can be used once
     * per path.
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


        long startTime = System.currentTimeMillis();
        CartDecisionTree cartDecisionTree = new CartDecisionTree(trainDataSet, null, null, null);
        cartDecisionTree.fit();
        System.out.println("训练用时: " + (System.currentTimeMillis() - startTime) / 1000.0 + " s. " + "用训练好的模型进行预测: ");
        System.out.println("TestData: " + Arrays.toString(new String[]{"是", "离异"}) + " : " + cartDecisionTree.predict(new Object[]{"是", "离异"}));
        System.out.println("TestData: " + Arrays.toString(new String[]{"否", "单身"}) + " : " + cartDecisionTree.predict(new Object[]{"否", "单身"}));
        System.out.println("TestData: " + Arrays.toString(new String[]{"否", "离异"}) + " : " + cartDecisionTree.predict(new Object[]{"否", "离异"}));
        System.out.println("TestData: " + Arrays.toString(new String[]{"否", "单身"}) + " : " + cartDecisionTree.predict(new Object[]{"否", "单身"}));
    }

    /**
     * Demo with one numeric column; values are written as 125.0 so they box to Double for the
     * casts in the tree.
     */
    public static void testNumberData() {
        System.out.println("================================================================== 测试纯数字的分类 ==================================================================");
        TrainDataSet trainDataSet = new TrainDataSet(new DataType[]{DataType.Number});
        trainDataSet.addData(new Object[]{125.0}, "否");
        trainDataSet.addData(new Object[]{100.0}, "否");
        trainDataSet.addData(new Object[]{70.0}, "否");
        trainDataSet.addData(new Object[]{120.0}, "否");
        trainDataSet.addData(new Object[]{95.0}, "是");
        trainDataSet.addData(new Object[]{60.0}, "是");
        trainDataSet.addData(new Object[]{200.0}, "否");
        trainDataSet.addData(new Object[]{85.0}, "是");
        trainDataSet.addData(new Object[]{75.0}, "否");
        trainDataSet.addData(new Object[]{90.0}, "是");

        long startTime = System.currentTimeMillis();
        CartDecisionTree cartDecisionTree = new CartDecisionTree(trainDataSet, null, null, null);
        cartDecisionTree.fit();
        System.out.println("训练用时: " + (System.currentTimeMillis() - startTime) / 1000.0 + " s. " + "用训练好的模型进行预测: ");
        // The double array is built only for display; predict receives the boxed Object array.
        System.out.println("TestData: " + Arrays.toString(new double[]{200}) + " : " + cartDecisionTree.predict(new Object[]{200.0}));
        System.out.println("TestData: " + Arrays.toString(new double[]{85}) + " : " + cartDecisionTree.predict(new Object[]{85.0}));
        System.out.println("TestData: " + Arrays.toString(new double[]{75}) + " : " + cartDecisionTree.predict(new Object[]{75.0}));
        System.out.println("TestData: " + Arrays.toString(new double[]{90}) + " : " + cartDecisionTree.predict(new Object[]{90.0}));

    }


    /**
     * Demo mixing two text columns with one numeric column, so each node compares multiway and
     * threshold candidates by weighted Gini.
     */
    public static void testStringAndNumberData() {
        System.out.println("================================================================== 测试文本和数字混合的分类 ==================================================================");

        TrainDataSet trainDataSet = new TrainDataSet(new DataType[]{DataType.String, DataType.String, DataType.Number});

        trainDataSet.addData(new Object[]{"是", "单身", 125.0}, "否");
        trainDataSet.addData(new Object[]{"是", "已婚", 100.0}, "否");
        trainDataSet.addData(new Object[]{"否", "单身", 70.0}, "否");
        trainDataSet.addData(new Object[]{"是", "已婚", 120.0}, "否");
        trainDataSet.addData(new Object[]{"否", "离异", 95.0}, "是");
        trainDataSet.addData(new Object[]{"否", "已婚", 60.0}, "是");
        trainDataSet.addData(new Object[]{"是", "离异", 200.0}, "否");
        trainDataSet.addData(new Object[]{"否", "单身", 85.0}, "是");
        trainDataSet.addData(new Object[]{"否", "离异", 75.0}, "否");
        trainDataSet.addData(new Object[]{"否", "单身", 90.0}, "是");

        long startTime = System.currentTimeMillis();
        CartDecisionTree cartDecisionTree = new CartDecisionTree(trainDataSet, null, null, null);
        cartDecisionTree.fit();
        System.out.println("训练用时: " + (System.currentTimeMillis() - startTime) / 1000.0 + " s. " + "用训练好的模型进行预测: ");
        System.out.println("TestData: " + Arrays.toString(new Object[]{"是", "离异", 200.0}) + " : " + cartDecisionTree.predict(new Object[]{"是", "离异", 200.0}));
        System.out.println("TestData: " + Arrays.toString(new Object[]{"否", "单身", 85.0}) + " : " + cartDecisionTree.predict(new Object[]{"否", "单身", 85.0}));
        System.out.println("TestData: " + Arrays.toString(new Object[]{"否", "离异", 75.0}) + " : " + cartDecisionTree.predict(new Object[]{"否", "离异", 75.0}));
        System.out.println("TestData: " + Arrays.toString(new Object[]{"否", "单身", 90.0}) + " : " + cartDecisionTree.predict(new Object[]{"否", "单身", 90.0}));
    }
}
