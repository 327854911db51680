/*
 * Trains a random-forest classifier on numeric feature records and predicts by majority vote of
 * its decision trees. Records enter through add or addXnY: the first record fixes the feature
 * count xN, the label is stored at index xN as a value from 1 to yN, and yN grows to the largest
 * label seen. train builds numTrees trees in parallel, each from a bootstrap sample of index
 * positions into the one shared training list, then scores each tree on its out-of-bag records and
 * sums per-attribute importances. saveModel writes the tree count, xN, yN and each tree in
 * preorder, and loadModel reads that same layout back. predict and test need train or loadModel to
 * have run first, because those are what allocate predictYA and fill the trees.
 */
package libsvm;

import PaC.FileUtil;
import PaC.ListFast;
import PaC.StringUtil;
import PaC.ThreadUtil;

import Sr.Classification;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 随机森林分类算法<p>
 * 
 * 用法: 1.使用 public void addXnY add 方法添加数据; <br>
 * 2.然后用 train 或 loadModel() 取得分类模型;  <br>
 * 3.然后用 test或predict 进行测试.  <p>
 * 
 * This class implements random forest classifier.
 * It is an ensemble classifier that consists of many decision trees
 * and outputs the class that is the mode of the class's output by individual trees.
 *
 */
public class RandomForest implements Classification.Classification2Interface{
    /**
     * Largest label seen. Labels are stored from 1 to yN, so every per-class count array has yN
     * slots and is indexed by label minus 1.
     */
    private int yN;                  // Number of classes number of output nodes
    /**
     * Set by the first record added and reset to 0 by clear. It is both the number of features and
     * the index of the label inside every stored record.
     */
    private int xN;                  // sample attr number 输入数据维度 
    /**
     * Set in train to round(log2(xN) + 1). For example, xN = 10 gives round(4.32) = 4. Each node
     * that is split draws exactly this many distinct attributes.
     */
    private int Ms;                  // Number of attributes for each node  每次末梢从几个随机属性中选取
    /**
     * Fixed at construction. Sets the initial length of trees and is the divisor used when
     * importances are averaged.
     */
    private final int numTrees;      // Number of trees in the forest 

    // RFtree
    private DTree[] trees;           // Random Forest trees
    /**
     * Per-attribute importance averaged over the trees, computed by CalcImportances at the end of
     * train.
     */
    private int[] importances;       // Variable importance
    /**
     * Vote counter with one slot per class. It is allocated in train and loadModel, reused by
     * every predict call, and zeroed at the start of each call.
     */
    int[] predictYA;

    // train
    private boolean isInit;
    /**
     * Each entry holds xN feature values followed by the label. During training every tree reads
     * this list through index positions rather than holding copies of the records.
     */
    private ArrayList<double[]> trainData;
    private double update;
    private double progress;
    private double error;

    /**
     * General class to handle a single decision tree.
     */
    private static final class DTree {

        /**
         * Orders record indices by the value of attribute m in the records they point to.
         * sortAtAttribute uses it to reorder a node's index list before split positions are
         * searched.
         */
        private class AttributeComparator implements Comparator<Integer> {

            private int m;

            public AttributeComparator(int m) {
                this.m = m;
            }

            @Override
            public int compare(Integer o1, Integer o2) {
                double a = getXnY(o1)[m], b = getXnY(o2)[m];
                // Equal values compare as 0, so records with tied values keep no defined relative
                // order, and a split boundary can fall between two equal values.
                return a == b ? 0 : (a > b ? 1 : -1);
            }

        }

        /**
         * A node is either internal, routing on splitAttributeM and splitValue, or a leaf that
         * carries Class. The data and attrArr fields are used only while the tree is being grown.
         */
        private class TreeNode implements Cloneable{
            private TreeNode left;
            private TreeNode right;

            /** 树的深度: for(left|right).generation=parent.generation+1 **/
            private int generation; 

            /** 在创建完树之前的一些记录数据,创建完后即清空 NULL **/
            private ListFast.ListInt data; 

            /** 在创建完树之前的可选随机属性值,创建完后即清空 NULL **/
            private ListFast.ListInt attrArr; 

            private boolean isLeaf;

            /** split based on which attribute? -99 **/
            private int splitAttributeM;

            /** Class identity at a leaf -536870912 **/
            private int Class;

            /** split into what value? -99 **/
            private double splitValue;

            /**
             * -536870912 serves as the "no class" marker, and -99 marks a split that has not been
             * chosen yet. A newly created node starts at depth 1 until its parent sets its
             * generation.
             */
            public TreeNode() {
                Class = -536870912;
                splitAttributeM = -99;
                splitValue = -99;
                generation = 1;
            }

            @Override
            public TreeNode clone() {
                // The copy takes the structure, leaf flags, split values and classes. It does not
                // take generation, which stays at 1 from the constructor, and it does not take
                // data or attrArr.
                TreeNode treeCopy = new TreeNode();
                treeCopy.isLeaf = isLeaf;
                if (left != null)
                    treeCopy.left = left.clone();
                if (right != null)
                    treeCopy.right = right.clone();
                treeCopy.splitAttributeM = splitAttributeM;
                treeCopy.Class = Class;
                treeCopy.splitValue = splitValue;
                return treeCopy;
            }

            /**
             * 递归将决策树保存到文件
             * @param osl
             */
            public void write(FileUtil.OutputStreamLen osl)
            throws IOException {
                // Preorder layout: isLeaf, splitAttributeM, Class, splitValue and generation.
                // Then, for each child in the order left, right, comes a boolean presence flag
                // followed by that child's subtree when the flag is true. read must consume
                // exactly this order.
                osl.write(isLeaf);
                osl.write(splitAttributeM);
                osl.write(Class);
                osl.write(splitValue);
                osl.write(generation);
                if (left != null) {
                    osl.write(true);
                    left.write(osl);
                } else
                    osl.write(false);
                if (right != null) {
                    osl.write(true);
                    right.write(osl);
                } else
                    osl.write(false);
            }

            public void read(FileUtil.InputStreamLen isl)
            throws IOException {
                // Mirrors write field by field. A child node is created and read recursively only
                // when its presence flag is true, so the recursion depth equals the depth of the
                // saved tree.
                isLeaf = isl.readBoolean();
                splitAttributeM = isl.readInt();
                Class = isl.readInt();
                splitValue = isl.readDouble();
                generation = isl.readInt();
                if (isl.readBoolean()) {
                    left = new TreeNode();
                    left.read(isl);
                } else
                    left = null;
                if (isl.readBoolean()) {
                    right = new TreeNode();
                    right.read(isl);
                } else
                    right = null;
            }

        }
        
        /**
         * When a node has more than MIN_SIZE_TO_CHECK_EACH candidate split positions, only every
         * second candidate is evaluated.
         */
        private static final int INDEX_SKIP = 2;

        private static final int MIN_SIZE_TO_CHECK_EACH = 10;

        private static final int MIN_NODE_SIZE = 5;

        /** 决策树中测试集准确数的统计 **/
        private int correct;

        /** 决策树的重要性统计 **/
        private final int importances[];

        /** 决策树的根节点 **/
        private TreeNode root;

        /** 所属的随机森林 **/
        private final RandomForest forest;

        /** 决策树的样本数据 **/
        private ArrayList<double[]> trainDataList;

        /** 本决策树的编号值 **/
        private final int indexDTree;

        /**
         * Used by loadModel. No training data is attached, so a tree built this way can only
         * predict, once its root has been read from the file.
         */
        public DTree(RandomForest forest, int num) {
            this.forest = forest;
            importances = new int[forest.xN];
            indexDTree = num;
        }

        /**
         * Builds one tree from the training list. The order of steps matters: bootstrap indices
         * first, then growth on the drawn indices, then out-of-bag scoring, which still needs
         * trainDataList and the per-node index lists. FlushData runs last and drops those lists.
         */
        private DTree(ArrayList<double[]> train_data, RandomForest forest,
                int num) {
            trainDataList = train_data;
            this.forest = forest;
            int TestN = train_data.size();
            importances = new int[forest.xN];

            this.indexDTree = num;

            // Bootstrap sampling
            ListFast.ListInt trainIndexA = new ListFast.ListInt(TestN);
            // N/2 is only a capacity hint. The out-of-bag set that bootStrapSample produces can
            // have any size from 0 to N - 1.
            ListFast.ListInt testIndexA = new ListFast.ListInt(TestN / 2);
            bootStrapSample(train_data, trainIndexA, testIndexA);

            // Create tree
            correct = 0;

            root = createTree(trainIndexA);

            // Testing on the rest samples
            CalcTreeVariableImportanceAndError(testIndexA);

            // flush train data
            FlushData(root);
        }

        /**
         * Stores the out-of-bag correct count. Then, for each attribute m, it takes a copy of the
         * out-of-bag records from copyRandomlyX with column m as the varied column, predicts every
         * record in that copy, and adds the drop in correct predictions to importances[m]. The
         * result can be negative when the copy scores better than the unchanged records.
         */
        private void CalcTreeVariableImportanceAndError(
                ListFast.ListInt testDataIndexList) {
            correct = calcTreeErrorRate(testDataIndexList);

            // Calculate the variable importance
            ListFast.DoubleArrayList test = null;
            ListFast.DoubleArrayList srcDal = new ListFast.DoubleArrayList(
                    trainDataList, testDataIndexList, forest.xN + 1);
            double[] da;
            int pre_label, actual_label, i, w, n;
            int correctAfterPermute; // store how many still correct
            int xn = forest.xN, m;

            for (m = 0; m < xn; m++) {
                test = srcDal.copyRandomlyX(test, m);
                // The copy is a flat array in which records sit back to back, each one width w
                // long with its label in the last slot.
                da = test.da();

                correctAfterPermute = 0;
                i = 0;

                w = test.width();
                n = test.len() * w;

                 // predictY reads record features starting at offset i, and then i moves on by w
                 // so that da[i - 1] is that record's label. For example, with w = 5, the first
                 // record uses da[0..3] and its label is da[4], and the next record starts at 5.
                 while (i < n) {
                    pre_label = predictY(da, i);
                    actual_label = (int) da[(i += w) - 1];
                    if (pre_label == actual_label) {
                        correctAfterPermute++;
                    }
                }

                importances[m] += correct - correctAfterPermute;
            }
        }

        /**
         * Calculate the error rate of the tree.
         * 
         * @param testXnYData
         *            data to be tested
         * @return int 正确的数目
         */
        public int calcTreeErrorRate(ArrayList<double[]> testXnYData) {
            // Scores full records whose label is in the last element. It prints the accuracy,
            // shown as 0% when the list is empty, and returns the number of records predicted
            // correctly.
            int correct = 0;
            int pre_label, actual_label;
            for (double[] record : testXnYData) {
                pre_label = predictY(record);
                actual_label = (int) record[record.length - 1]; // the last column is the label
                if (pre_label == actual_label) {
                    correct++;
                }
            }
            int len = testXnYData.size();
            System.out.println("[" + indexDTree + "]决策树: 测试数据准确的数量"
                    + correct + "/总数" + len + ". 准确率"
                    + StringUtil.toString2d(len == 0 ? 0 : correct * 100.0
                            / len)
                    + "%");
            return correct;
        }

        /**
         * Calculate the error rate of the tree.
         * 
         * @param testDataIndexList
         *            data to be tested
         * @return int 正确的数目
         */
        private int calcTreeErrorRate(ListFast.ListInt testDataIndexList) {
            // Scores records by their index into trainDataList, reading each label at position xN.
            // Each index is counted as many times as it appears in the list.
            int correct = 0;
            int pre_label, actual_label;

            double[] xy;
            int i, len = testDataIndexList.size();
            for (i = len; i-- != 0;) {
                xy = getXnY(testDataIndexList.getF(i));
                pre_label = predictY(xy);
                actual_label = (int) xy[forest.xN];
                if (pre_label == actual_label) {
                    correct++;
                }
            }

            System.out.println("[" + indexDTree + "]决策树: 测试数据准确的数量"
                    + correct + "/总数" + len + ". 准确率"
                    + StringUtil.toString2d(len == 0 ? 0 : correct * 100.0
                            / len)
                    + "%");

            return correct;
        }

        /**
         * @param xa
         *            除最后一列标签之外的 x 属性值
         * @return pridictY 预测标签Y
         */
        public int predictY(double[] xa) {
            // Only the attributes used by splits are read, so xa can hold extra trailing values,
            // such as the label, without changing the result.
            return predictY(xa, 0);
        }

        /**
         * @param xa
         *            除最后一列标签之外的 x 属性值
         * @param off
         *            xa 中记录的起始偏移
         * @return pridictY 预测标签Y
         */
        private int predictY(double[] xa, int off) {
            // Walks down from the root, going left when the value is less than or equal to the
            // threshold and right otherwise, until it reaches a leaf. The root must already be
            // built or loaded.
            TreeNode evalNode = root;
            while (!evalNode.isLeaf) {
                if (xa[off + evalNode.splitAttributeM] <= evalNode.splitValue) {
                    evalNode = evalNode.left;
                } else {
                    evalNode = evalNode.right;
                }
            }
            return evalNode.Class;
        }

        /**
         * 决策树: An interface for recursive binary tree creation.
         * 
         * @param train
         *            训练数据 The training data for the particular node
         */
        private TreeNode createTree(ListFast.ListInt train) {
            // The root receives the whole bootstrap index list, including any duplicate draws, and
            // RecursiveSplit grows the tree from there.
            TreeNode root = new TreeNode();
            if (train == null) {
                StringUtil.printStackTrace();
            }
            root.data = train;

            RecursiveSplit(root);
            return root;
        }

        /** 可变的 double 包装, 用于在切分过程中记录当前最大的信息增益 **/
        private class DoubleWrap {
            /**
             * Mutable holder that lets each CheckPosition call see and raise the best information
             * gain found so far for the node being split.
             */
            public double d;

            public DoubleWrap(double d) {
                this.d = d;
            }
        }

        /**
         * 递归创建树.
         * 
         * @param parent
         *            树的节点
         */
        private void RecursiveSplit(TreeNode parent) {
            // Nodes already marked as leaves by their parent are left alone. Otherwise a pure node
            // becomes a leaf at once, and a mixed node draws Ms fresh attributes and searches the
            // class-change positions of each one for the split with the highest entropy gain. It
            // then labels both children and recurses into those that are not leaves.
            if (parent.isLeaf) {
                return;
            }

            // checkIfLeaf returns the single shared label, which is 1 or higher, for a pure node,
            // and a negative marker when the node has more than one class.
            int Class = checkIfLeaf(parent.data);
            if (Class >= 0) {
                parent.isLeaf = true;
                parent.Class = Class;
                return;
            }

            int Nsub = parent.data.size();

            // parent type attributes and attribute_values
            parent.attrArr = GetVarsToInclude();

            // Both children must exist before any candidate is checked, because CheckPosition
            // writes the winning lower and upper index lists straight into left.data and
            // right.data.
            parent.left = new TreeNode();
            parent.left.generation = parent.generation + 1;
            parent.right = new TreeNode();
            parent.right.generation = parent.generation + 1;

            // Calculate the feature values and tags of components
            DoubleWrap highestE = new DoubleWrap(Double.MIN_VALUE);
            if (parent.attrArr.isEmpty()) {
                parent.Class = GetMajorityClass(parent.data); // 结束条件
                return;
            }
            int n, classA, classB;
            ListFast.ListInt indicesToCheck;

            // 如果每个类都相同, 则这些属性没法切分
            int sameClass = 0;
            // First pass: counts the attributes whose sorted order shows no adjacent change of
            // class. If that holds for every drawn attribute, the node becomes a majority-class
            // leaf.
            for (int m : parent.attrArr) {
                sortAtAttribute(parent.data, m);
                indicesToCheck = new ListFast.ListInt();
                classA = getClass(parent.data.getF(0)); // 第一个record的类标
                for (n = 1; n < Nsub; n++) {
                    classB = getClass(parent.data.getF(n)); // 第二个record的类标
                    if (classA != classB) {
                        indicesToCheck.add(n); // 类标不一样的插入indicesToCheck
                    }
                    classA = classB;
                }
                if (indicesToCheck.size() == 0) {
                    sameClass++;
                }
            }
            if (sameClass == parent.attrArr.size()) {
                parent.isLeaf = true;
                parent.Class = GetMajorityClass(parent.data); // 结束条件
                return;
            }

            // if they are not all the same, try all
            for (int m : parent.attrArr) {
                sortAtAttribute(parent.data, m);

                // Identify indices where there is a difference in classification
                indicesToCheck = new ListFast.ListInt();
                classA = getClass(parent.data.getF(0));
                for (n = 1; n < Nsub; n++) {
                    classB = getClass(parent.data.getF(n));
                    if (classA != classB) {
                        indicesToCheck.add(n); // 类标不一样的插入indicesToCheck
                    }
                    classA = classB;
                }

                // Check potential splits for each index in indicesToCheck
                if (indicesToCheck.size() > MIN_SIZE_TO_CHECK_EACH) {
                    for (int i = 0; i < indicesToCheck.size(); i += INDEX_SKIP) {
                        CheckPosition(m, indicesToCheck.get(i), Nsub, highestE,
                                parent);

                        if (highestE.d == 0) {
                            break; // early break if found a perfect split
                        }
                    }
                } else {
                    for (int index : indicesToCheck) {
                        CheckPosition(m, index, Nsub, highestE, parent);
                        if (highestE.d == 0) {
                            break; // early break if found a perfect split
                        }
                    }
                }
                if (highestE.d == 0) {
                    break;
                }
            }

            // Drops the chosen split attribute from the list the children inherit. Each child
            // later draws its own fresh list in RecursiveSplit, so this inherited list matters
            // only for the size test below.
            for (Iterator<Integer> i = parent.attrArr.iterator(); i.hasNext();) {
                if (i.next() == parent.splitAttributeM) {
                    i.remove();
                }
            }

            parent.left.attrArr = parent.attrArr;
            parent.right.attrArr = parent.attrArr;

            // A child holding one record becomes a leaf carrying that record's class. A child with
            // no attributes left takes the majority class. Any other child is a leaf only if it is
            // pure; otherwise it keeps the negative marker and is split recursively.
            if (parent.left.data.size() == 1) {
                parent.left.isLeaf = true;
                parent.left.Class = getClass(parent.left.data.getF(0));
            } else if (parent.left.attrArr.size() == 0) {
                parent.left.isLeaf = true;
                parent.left.Class = GetMajorityClass(parent.left.data); // 结束条件
            } else {
                Class = checkIfLeaf(parent.left.data);
                if (Class < 0) {
                    parent.left.isLeaf = false;
                    parent.left.Class = Class;
                } else {
                    parent.left.isLeaf = true;
                    parent.left.Class = Class;
                }
            }

            if (parent.right.data.size() == 1) {
                parent.right.isLeaf = true;
                parent.right.Class = getClass(parent.right.data.getF(0));
            } else if (parent.right.attrArr.size() == 0) {
                parent.right.isLeaf = true;
                parent.right.Class = GetMajorityClass(parent.right.data); // 结束条件
            } else {
                Class = checkIfLeaf(parent.right.data);
                if (Class < 0) {
                    parent.right.isLeaf = false;
                    parent.right.Class = Class;
                } else {
                    parent.right.isLeaf = true;
                    parent.right.Class = Class;
                }
            }

            // recursive step
            if (!parent.left.isLeaf) {
                RecursiveSplit(parent.left);
            }
            if (!parent.right.isLeaf) {
                RecursiveSplit(parent.right);
            }
        }

        /**
         * Find and return the majority class
         * 
         * @param xyIndexList
         *            数据集的索引
         * @return Majority class 多数项
         */
        private int GetMajorityClass(ListFast.ListInt xyIndexList) {
            // Counts records per class at slot label minus 1. It scans from the highest class down
            // and replaces the best only on a strictly larger count, so a tie goes to the higher
            // label. For example, counts [3,3] return 2. An empty list returns yN.
            int Class = -536870912;
            int[] counts = new int[forest.yN];
            int max = -536870912;
            int i, c;
            for (i = xyIndexList.size(); i-- != 0;) {
                counts[getClass(xyIndexList.getF(i)) - 1]++;
            }
            for (c = forest.yN; c-- != 0;) {
                if (counts[c] > max) {
                    max = counts[c];
                    Class = c + 1;
                }
            }
            return Class;
        }

        /**
         * Check entropy value and (S,L,U) if splitting at attribute m within
         * location n
         * 
         * @param m
         *            属性索引
         * @param n
         *            切分位置
         * @param Nsub
         *            数据量
         * @param highestE
         *            当前最大的信息增益
         * @param parent
         *            被切分的节点
         * @return 信息增益
         */
        private double CheckPosition(int m, int n, int Nsub, DoubleWrap highestE,
                TreeNode parent) {
            // Only positions 1..Nsub are evaluated; any other position yields 0 without touching
            // the node. The gain is the parent entropy minus the size-weighted entropies of the
            // two sides. For example, labels 1,1,2,2 split at n = 2 give 1 - 0 - 0 = 1. A
            // candidate replaces the stored split only when its gain is strictly higher.
            if (!(n >= 1 && n <= Nsub)) {
                return 0;
            }

            ListFast.ListInt lower = GetLower(parent.data, n);
            ListFast.ListInt upper = GetUpper(parent.data, n);
            double[] p = GetClassProbs(parent.data);
            double[] pl = GetClassProbs(lower);
            double[] pu = GetClassProbs(upper);
            double eP = CalcEntropy(p);
            double eL = CalcEntropy(pl);
            double eU = CalcEntropy(pu);
            double e = eP - eL * lower.size() / Nsub - eU * upper.size() / Nsub;
            if (e > highestE.d) {
                highestE.d = e;
                parent.splitAttributeM = m;
                // The value of the last record on the lower side becomes the threshold that
                // predictY compares with '<=', so the lower records go left as in training.
                parent.splitValue = getXnY(parent.data.get(n - 1))[m];

                parent.left.data = lower;
                parent.right.data = upper;
            }

            return e;
        }

        /**
         * Check if a node is pure and contains only one class label
         * 
         * @param xyIndexList
         *            参与节点
         * @return the class if leaf, otherwise -536870912
         */
        private int checkIfLeaf(ListFast.ListInt xyIndexList) {
            // Reads element 0 without checking, so the list must not be empty.
            int class0 = getClass(xyIndexList.get(0));
            int i, size = xyIndexList.size();
            for (i = 1; i < size; i++) {
                if (class0 != getClass(xyIndexList.getF(i))) {
                    return -536870912;
                }
            }
            return class0;
        }

        /**
         * Get the upper dataset
         * 
         * @param data
         *            参与节点
         * @param nSplit
         *            分切值
         * @return Upper set 右侧数据
         */
        private ListFast.ListInt GetUpper(ListFast.ListInt data, int nSplit) {
            // Copies positions nSplit..N-1 of the current order, so it depends on the sort applied
            // just before it.
            int N = data.size();
            ListFast.ListInt upper = new ListFast.ListInt(N - nSplit);
            for (int n = nSplit; n < N; n++) {
                upper.add(data.getF(n));
            }
            return upper;
        }

        /**
         * Get the lower dataset
         * 
         * @param data
         *            参与节点
         * @param nSplit
         *            分切值
         * @return Lower set 左侧数据
         */
        private ListFast.ListInt GetLower(ListFast.ListInt data, int nSplit) {
            // Copies positions 0..nSplit-1. Together with GetUpper, every index in the list ends
            // up on exactly one side.
            ListFast.ListInt lower = new ListFast.ListInt(nSplit);
            for (int n = 0; n < nSplit; n++) {
                lower.add(data.getF(n));
            }
            return lower;
        }

        /**
         * Sort dataset at a particular attribute
         * 
         * @param xyIndexList
         *            数据集的索引
         * @param m
         *            属性索引
         */
        private void sortAtAttribute(ListFast.ListInt xyIndexList, int m) {
            // Sorts the node's own index list in place. Each call reorders parent.data, so split
            // positions are valid only for the attribute sorted most recently.
            xyIndexList.sort(new AttributeComparator(m));
            return;
        }

        /**
         * dataset 修改点
         */
        private double[] getXnY(int i) {
            // Resolves an index into the training list. Trees created by loadModel have no
            // training list, so this is usable only while a tree is being grown.
            return trainDataList.get(i);
        }

        /**
         * dataset 修改点
         */
        private int getClass(int i) {
            // The label lives at index xN of each record and is cast to int.
            return (int) trainDataList.get(i)[forest.xN];
        }

        /**
         * Get class probabilities
         * 
         * @param xyIndexList
         *            参与节点
         * @return Probability densities 各个分类的占比概率
         */
        private double[] GetClassProbs(ListFast.ListInt xyIndexList) {
            // Returns the fraction of records in each class, at slot label minus 1. For example,
            // labels 2,2,2,1 give [0.25, 0.75].
            int N = xyIndexList.size();
            int[] counts = new int[forest.yN];
            int i, j;
            for (i = N; i-- != 0;) {
                counts[getClass(xyIndexList.getF(i)) - 1]++;
            }
            double[] ps = new double[forest.yN];
            for (j = forest.yN; j-- != 0;) {
                ps[j] = (double) counts[j] / N;
            }
            return ps;
        }

        /**
         * Calculate the infomation entropy
         * 
         * @param ps
         *            各个分类的占比概率
         * @return entropy 熵
         */
        private double CalcEntropy(double[] ps) {
            // Base-2 Shannon entropy. Zero probabilities are skipped because 0 * log(0) would
            // produce NaN. For example, [0.5, 0.5] gives 1, and [0.25, 0.75] gives about 0.811.
            double e = 0;
            for (double p : ps) {
                if (p != 0) {
                    e = e + p * Math.log(p) / Math.log(2);
                }
            }
            return -e;
        }

        /**
         * Get list of Ms attributes to include at a node
         * 
         * @return attrArr 参与的随机属性值
         */
        private ListFast.ListInt GetVarsToInclude() {
            // Draws attribute indices with replacement until exactly Ms distinct ones are flagged,
            // so it stops only when Ms is at most xN. The result lists the chosen attributes in
            // ascending index order.
            int xn = forest.xN;
            int i, N;
            boolean[] whichVarsToInclude = new boolean[xn];
            for (i = 0; i < xn; i++) {
                whichVarsToInclude[i] = false;
            }
            int a;
            do {
                a = (int) Math.floor(Math.random() * xn);
                whichVarsToInclude[a] = true;
                N = 0;
                for (i = 0; i < xn; i++) {
                    if (whichVarsToInclude[i]) {
                        N++;
                    }
                }
            } while (N != forest.Ms);

            ListFast.ListInt shortRecord = new ListFast.ListInt(forest.Ms);
            for (i = 0; i < xn; i++) {
                if (whichVarsToInclude[i]) {
                    shortRecord.add(i);
                }
            }
            return shortRecord;
        }

        /**
         * Perform bootstrap sampling from a dataset
         * 
         * @param xyList
         *            样本 dataset
         * @param trainIndexList
         *            循环取出的N个样本值
         * @param testIndexList
         *            为bootstrap而扔掉的样本值
         */
        private void bootStrapSample(
                ArrayList<double[]> xyList,
                ListFast.ListInt trainIndexList,
                ListFast.ListInt testIndexList) {
            // Draws N indices uniformly with replacement as the training sample, flags each drawn
            // index in IsIn, and collects every index never drawn as the out-of-bag test set. For
            // example, with N = 4, draws {2,0,2,3} leave index 1 as the only test record.
            int N = xyList.size(); // 样本数(最好是使用重复抽样的方式)
            int i;
            trainIndexList.clear();
            testIndexList.clear();
            trainIndexList.ensureCapacity(N);
            testIndexList.ensureCapacity(N / 2);

            for (i = N; i-- != 0;) {
                trainIndexList.addF((int) Math.floor(Math.random() * N));
            }
            ListFast.ListInt IsIn = new ListFast.ListInt(N, N);
            for (int k = N; k-- != 0;) {
                IsIn.setF(trainIndexList.getF(k), 1);
            }
            for (int j = N; j-- != 0;) {
                if (IsIn.getF(j) == 0) { // none of them is in the training set
                    testIndexList.add(j);
                }
            }
        }

        /**
         * Clears the construction-only lists in every node so that the finished tree keeps only
         * its split and leaf fields.
         */
        private void FlushData(TreeNode node) {
            node.data = null;
            node.attrArr = null;
            if (node.left != null) {
                FlushData(node.left);
            }
            if (node.right != null) {
                FlushData(node.right);
            }
        }

        /**
         * Out-of-bag correct count set during construction. It stays 0 for a tree built by
         * loadModel.
         */
        public int getNumCorrect() {
            return correct;
        }

        /**
         * Per-attribute drop in out-of-bag correct predictions summed over the copies in
         * CalcTreeVariableImportanceAndError. It is zero for loaded trees.
         */
        public int getImportanceLevel(int m) {
            return importances[m];
        }
    }

    public RandomForest() {
        // Defaults to 10 trees.
        this(10);
    }

    /**
     * Constructor takes the number of trees as the argument.
     * 
     * @param numTrees
     */
    public RandomForest(int numTrees) {
        // The tree slots start empty and are filled by train, or replaced as a whole by loadModel.
        this.numTrees = numTrees;
        trees = new DTree[numTrees];
    }

    @Override
    public void add(int y, double... xa) {
        // y is the caller's zero-based class and is stored as y + 1. Once xN is fixed, extra
        // features are dropped and fewer features are rejected. For example, add(0, 1.5, 2.0) as
        // the first record stores {1.5, 2.0, 1.0}.
        int nx = xa.length;
        if (nx == 0) {
            StringUtil.excIndexO("随机森林的特征数量不能是空");
        }
        if (xN != 0) { //非初始lock 后
            if (nx < xN) {
                StringUtil.excIndexO("输入的随机森林的特征数量" + nx + ",需和之前的一致"
                        + xN);
            }
            nx = xN;
        }
        double[] xya = new double[nx + 1];
        for (int i = nx; i-- != 0;) {
            xya[i] = xa[i];
        }
        xya[nx] = y + 1; // y+1 即 1表示是第一类; 0表示还不知是哪一类
        addXnY(xya);
    }

    public void addXnY(double[] xy) {//注意SVM为 xa后加y值 trainSet

        // The first record after a reset fixes xN as its length minus 1 and empties any earlier
        // training list. Records are kept by reference, not copied.
        if (xN == 0) {
            xN = xy.length - 1;
            if (xN <= 0) {
                StringUtil.excIndexO("随机森林的特征数量不能是空");
            }
            if (trainData == null) {
                trainData = new ArrayList<>(1024);
            } else {
                trainData.clear();
            }
        } else if (xy.length < xN + 1) {
            StringUtil.excIndexO("输入的随机森林的特征数量" + xy.length + ",需和之前的一致"
                    + xN);
        }

        // The label is read at index xN, so in a record longer than xN + 1 the trailing values
        // after the label are ignored.
        int y = (int) xy[xN];
        if (y <= 0) {
            StringUtil.excIndexO("随机森林的标签值y " + y
                    + ",需>0.");
        }
        // yN only grows, and labels below it need not all occur in the data.
        if (y > yN) {
            yN = y;
        }

        trainData.add(xy);
    }

    /**
     * 情空数据
     */
    @Override
    public void clear() {
        // Resets the data and dimensions and empties the tree slots, but keeps the slot count,
        // importances and predictYA.
        if (trainData != null)
            trainData.clear();
        xN = 0;
        yN = 0;
        Ms = 0;
        isInit = false;
        for (int i = trees.length; i-- != 0;) {
            trees[i] = null;
        }
    }

    /**
     * 功能: 保存训练结果到 model_file + "RF.model"
     * 
     * @param model_file
     */
    @Override
    public void saveModel(String model_file) {
        // print some statistics of the model
        if (trees[0] == null) {
            // A missing first tree is taken to mean there is no training result, and the method
            // returns without writing anything.
            StringUtil.printStackTrace("没有训练结果");
            return;
        }

        // 获取完全路径名
        File file = new File(model_file + "RF.model");
        // The suffix is appended directly to model_file, so "./data\\Rf.txt" becomes
        // "./data\\Rf.txtRF.model". A directory prefix therefore needs its own trailing separator.
        if (!FileUtil.isFileExistOrCreate(file))
            return;
        try (FileOutputStream fos = new FileOutputStream(file, false);
                BufferedOutputStream bos = new BufferedOutputStream(fos, 10272);) {
            
            FileUtil.OutputStreamLen osl = new FileUtil.OutputStreamLen(bos);
            // Header order is tree count, xN, yN. loadModel reads these three values in the same
            // order before reading the trees.
            osl.write(trees.length);
            osl.write(xN);
            osl.write(yN);
            
            for (int i=0,size=trees.length;i<size;i++) {
                trees[i].root.write(osl);
            }

        } catch (Exception e) {
            // Write failures are printed and not passed to the caller.
            e.printStackTrace();
        }
    }

    /**
     * 功能: 从 model_file + "RF.model" 加载训练结果
     * 
     * @param model_file
     *            模型的路径名
     */
    @Override
    public void loadModel(String model_file) {
        // 获取完全路径名
        File file = new File(model_file + "RF.model");
        // Uses the same appended-suffix path that saveModel writes.
        if (!file.exists()) {
            StringUtil.printStackTrace("训练结果文件不存在 " + model_file);
            return;
        }

        try (InputStream is = new FileInputStream(file);
                BufferedInputStream isb = new BufferedInputStream(is, 8 << 10);) {

            FileUtil.InputStreamLen isl = new FileUtil.InputStreamLen(isb);

            int sizeTrees = isl.readInt();
            xN = isl.readInt();
            yN = isl.readInt();

            // The tree count comes from the file and can differ from numTrees. The vote counter is
            // sized from the loaded yN.
            trees = new DTree[sizeTrees];
            predictYA = new int[yN];

            for (int i = 0; i < sizeTrees; i++) {
                trees[i] = new DTree(this, i + 1);
                // The root is created as an inner instance of this tree, and read then rebuilds
                // the whole subtree below it.
                trees[i].root = trees[i].new TreeNode();
                trees[i].root.read(isl);
            }
            
            System.out.println("<随机森林分类>: 加载模型文件'" + file.getName()
            + "'. 特征数" + xN + ", 类别数" + yN);

            // Set only after every tree has been read. Any exception during reading leaves isInit
            // false.
            isInit = true;
        } catch (Exception e) {
            e.printStackTrace();
            isInit = false;
        }
    }

    /**
     * 判断此模型数据是否已经初始化
     * 
     * @return
     */
    @Override
    public boolean isInit() {
        return isInit;
    }

    /**
     * 训练 train the model for Random Forest
     * 
     * @param epochs
     *            这里无用
     * @param lr
     *            这里无用
     * @param errorEnd
     *            这里无用
     */
    @Override
    public void train(int epochs, double lr, double errorEnd) {

        if ((trainData == null || trainData.isEmpty())) {
            StringUtil.excIndexO("训练数据是空");
        }

        long time_o = System.currentTimeMillis();

        // Pool size is one less than ThreadUtil.NUM_THREADS.
        int nTHREADS = ThreadUtil.NUM_THREADS - 1;
        // default value of input value
        Ms = (int) Math.round(Math.log(xN) / Math.log(2) + 1); // 每次末梢从几个随机属性中选取
        System.out.println("训练<随机森林分类>. 决策树数量" + numTrees + ". "
                + "使用线程数" + nTHREADS + ". 数据总量" + trainData.size() + ", 特征数" + xN
                + ", 类别数" + yN + ". 随机选择的属性的数量" + Ms);
        ExecutorService treePool = Executors.newFixedThreadPool(nTHREADS);

        // Each task fills only its own slot: tree number t + 1 goes into trees[t].
        for (int t = 0; t < numTrees; t++) {
            treePool.execute(new CreateTree(trainData, this, t + 1));
        }
        // shutdown accepts no new tasks, and awaitTermination then blocks until every tree is
        // built. Only after that is it valid to read trees for importances or prediction.
        treePool.shutdown();

        try {

            treePool.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);

            //结束逻辑
            isInit = true;
            // predict needs this counter, which is why prediction has to come after train or
            // loadModel.
            predictYA = new int[yN];

            // calculate the variable importance of the attributes
            CalcImportances();

            System.out.println("总耗时 "
                    + (System.currentTimeMillis() - time_o) + "ms.");

        } catch (InterruptedException e) {
            System.out.println("随机森林训练 异常中断");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Testing on a data
     * 
     * @param testData
     *            Ensemble-dataset to be tested with
     */
    public void test(ArrayList<double[]> testData) {

        if (testData == null || testData.isEmpty()) {
            StringUtil.excIndexO("测试数据是空");
        }
        //检查ytest时会用到
        for (int len = testData.size(), k = len; k-- != 0;) {
            // Test labels use the same 1-based stored form as the training records, and any label
            // above yN is rejected.
            double y = testData.get(k)[xN];
            if (y < 0) {
                StringUtil.excIndexO("标签y值不能是负");
            }
            if (y > yN) {
                StringUtil.excIndexO("testData.y" + y +
                        ",  yN" + yN);
            }
        }

        int len = testData.size();
        int correctness = 0;
        double[] xy;
        for (int i = 0; i < len; ++i) {
            xy = testData.get(i);
            // predict returns a zero-based class, so 1 is added before comparing it with the
            // stored label.
            int predY = (int) predict(xy) + 1; //这里不能调用add()和addxy
            if (predY == getClass(xy)) {
                correctness++;
            }
        }
        // The percentage uses integer arithmetic and is truncated. For example, 7 correct out of 9
        // prints 77%.
        System.out.println("随机森林的测试准确率: " + correctness + "/" + len + "("
                + 100 * correctness / len + "%)");
    }

    /**
     * Testing on a single input
     * 
     * @param x
     *            Input element
     */
    @Override
    public double predict(double... x) {
        // check if the feature number is bigger than 
        if (x.length < xN) {
            StringUtil.excIndexO("输入的随机森林的特征数量" + x.length + ",需和训练的一致"
                    + xN);
        }
        int resultClass = 0, Class, maxCount = 0;

        for (int i = yN; i-- != 0;) {
            predictYA[i] = 0;
        }
        for (int t = trees.length; t-- != 0;) {
            Class = trees[t].predictY(x) - 1;
            if (++predictYA[Class] > maxCount) {
                maxCount = predictYA[Class];
                resultClass = Class;
            }
        }
        return resultClass;
    }

    private int getClass(double[] record) {
        // Reads the 1-based label stored at index xN.
        return (int) record[xN];
    }

    // ///////////////////////////////////////////////////
    // Helper functions
    // ///////////////////////////////////////////////////

    /**
     * Calculating the variable importance according to the decrease of accuracy
     * granted by a particular attribute value
     */
    private void CalcImportances() {
        // Sums each tree's importance per attribute and then divides by numTrees with integer
        // division. For example, a sum of 7 over 2 trees becomes 3. Every tree slot must already
        // be filled.
        if (importances == null || importances.length != xN)
            importances = new int[xN];
        else
            java.util.Arrays.fill(importances, 0);
        for (DTree tree : trees) {
            for (int k = 0; k < xN; k++) {
                importances[k] += tree.getImportanceLevel(k);
            }
        }
        for (int i = 0; i < xN; i++) {
            importances[i] /= numTrees;
        }

        StringBuffer sb = new StringBuffer(30 + 8 * xN);
        sb.append("整个森林的重要性：");
        for (int j = 0; j < xN; j++) {
            sb.append('[').append(j).append(']').append(importances[j])
                    .append(',');
        }
        System.out.println(sb.toString());
    }

    // ///////////////////////////////////////////////////
    // Inner class
    // ///////////////////////////////////////////////////

    private class CreateTree implements Runnable {
        /**
         * Runnable for the thread pool that builds one tree and stores it in the outer forest's
         * trees array.
         */
        private final ArrayList<double[]> train_data;
        private final RandomForest forest;
        private final int treenum;

        public CreateTree(ArrayList<double[]> train_data,
                RandomForest forest, int num) {
            this.train_data = train_data;
            this.forest = forest;
            this.treenum = num;
        }

        @Override
        public void run() {
            // Tree numbers start at 1, so slot treenum - 1 receives the result.
            trees[treenum - 1] = new DTree(train_data, forest, treenum);
        }
    }

    /*
     * 读取以空白分隔的整数数据文件, 每行为一条记录
     * */
    private static ArrayList<double[]> readRandomForestFileData(String path) {
        // Pads each line with spaces, records every whitespace position, and parses the text
        // between each pair of consecutive positions as an integer. For example, "3 5 1" yields
        // {3, 5, 1}. Two adjacent whitespace characters produce an empty token, and parseInt then
        // throws NumberFormatException, which this method does not catch.
        ArrayList<double[]> DataInput = new ArrayList<double[]>();
        String sCurrentLine;
        try (BufferedReader br = new BufferedReader(new FileReader(path));) {
            while ((sCurrentLine = br.readLine()) != null) {
                ListFast.ListInt spaceIndex = new ListFast.ListInt(38);
                if (sCurrentLine != null) {
                    sCurrentLine = " " + sCurrentLine + " ";
                    for (int i = 0; i < sCurrentLine.length(); i++) {
                        if (Character.isWhitespace(sCurrentLine.charAt(i)))
                            spaceIndex.add(i);
                    }

                    double[] DataPoint = new double[spaceIndex.size() - 1];
                    for (int i = 0; i < spaceIndex.size() - 1; i++) {
                        DataPoint[i] = Integer.parseInt(sCurrentLine.substring(
                                spaceIndex.get(i) + 1, spaceIndex.get(i + 1)));
                    }
                    DataInput.add(DataPoint);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return DataInput;
    }

    public static void main(String[] args) {
        // Trains on one file and tests, saves the model, then loads the saved model into a fresh
        // forest and tests again, so the two accuracy lines can be compared.
        String trainPath = "./data\\RfTrainData.txt";
        String testPath = "./data\\RfTestData.txt";
        int numTrees = 32;
        ArrayList<double[]> trainData = readRandomForestFileData(trainPath);
        ArrayList<double[]> testData = readRandomForestFileData(testPath);

        RandomForest rf = new RandomForest(numTrees);
        trainData.forEach((xy) -> {
            rf.addXnY(xy);
        });
        rf.train(100, 0.001, 0.0001);
        rf.test(testData);
        rf.saveModel("./data\\Rf.txt");

        RandomForest rf1 = new RandomForest(numTrees);
        rf1.loadModel("./data\\Rf.txt");
        rf1.test(testData);
    }

}
